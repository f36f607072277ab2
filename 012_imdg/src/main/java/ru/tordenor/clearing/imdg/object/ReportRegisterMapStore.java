/*
 * Binds REPORT_REGISTER to Map_ReportRegister, giving TemplateMapStore the table, the ten column
 * names and converters in each direction. objectReader reads the two audit timestamps as Instant
 * and the clearing date as LocalDate. objectToField turns them back through TimeUtil and lists all
 * values in getFields order. That order is the only link between a column name and its value, so
 * the array and the name list must change together.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.ReportRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ReportRegisterMapStore extends TemplateMapStore<ReportRegister> {
    public ReportRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getTableName() {
        return "REPORT_REGISTER";
    }

    @Override
    public String getMapName() {
        return "Map_ReportRegister";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID", "CREATED_AT", "UPDATED_AT", "COMPANY_FULL_NAME", "CLEARING_CODE", "SESSION_ID", "COMMENT", "NAME", "QUANTITY", "CLEARING_DATE"};
    }

    @Override
    protected ReportRegister objectReader(ResultSet resultSet) throws SQLException {
        ReportRegister object = new ReportRegister();
        // Long columns are read with getObject(…, Long.class), which keeps a SQL NULL as null, so
        // session id and quantity may be null instead of defaulting to 0.
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
        object.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setComment(resultSet.getObject("COMMENT", String.class));
        object.setName(resultSet.getObject("NAME", String.class));
        object.setQuantity(resultSet.getObject("QUANTITY", Long.class));
        object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        return object;
    }

    @Override
    protected Object[] objectToField(ReportRegister object) {
        // Index 1 and 2 hold the created and updated instants and index 9 the clearing date,
        // matching CREATED_AT, UPDATED_AT and CLEARING_DATE in getFields.
        Object[] args = {object.getId(), TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()), object.getCompanyFullName(),
                object.getClearingCode(), object.getSessionId(), object.getComment(),
                object.getName(), object.getQuantity(), TimeUtil.toDateFromLocalDate(object.getClearingDate())};
        return args;
    }
}
