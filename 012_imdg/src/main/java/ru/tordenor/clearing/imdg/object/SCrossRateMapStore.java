/*
 * Binds S_CROSS_RATE to Map_SCrossRate, giving TemplateMapStore the table, eleven column names, an
 * indexing property and converters in each direction. objectReader fills an SCrossRate from a row,
 * keeping the three amount columns as BigDecimal, the three time columns as Instant and DATE as
 * LocalDate. objectToField emits the values in the same order as getFields and converts dates and
 * instants through TimeUtil, so the two lists must stay aligned.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.SCrossRate;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SCrossRateMapStore extends TemplateMapStore<SCrossRate> {

    public SCrossRateMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_SCrossRate";
    }

    @Override
    public String getTableName() {
        return "S_CROSS_RATE";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID", "DATE", "CURRENCY", "CURR_CODE", "FACE_VALUE", "RATE", "UNIT_RATE", "GENERATION_TIME", "GENERATION_ID", "CREATED_AT", "UPDATED_AT"};
    }

    @Override
    public String[] getIndexingField() {
        // Gives the Java property name in lower case, matching getDate and setDate, and not the
        // column name DATE used in getFields.
        return new String[]{"date"};
    }

    @Override
    public SCrossRate objectReader(ResultSet resultSet) throws SQLException {

        SCrossRate object = new SCrossRate();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setDate(getLocalDateFromSqlDate(resultSet, "DATE"));
        object.setCurrency(resultSet.getObject("CURRENCY", String.class));
        object.setCurrCode(resultSet.getObject("CURR_CODE", String.class));
        // BigDecimal keeps the stored scale and exact digits, so a face value of 100 and a rate of
        // 12.3456 come through without floating-point rounding.
        object.setFaceValue(resultSet.getObject("FACE_VALUE", BigDecimal.class));
        object.setRate(resultSet.getObject("RATE", BigDecimal.class));
        object.setUnitRate(resultSet.getObject("UNIT_RATE", BigDecimal.class));
        object.setGenerationTime(getInstantFromTimestamp(resultSet, "GENERATION_TIME"));
        object.setGenerationId(resultSet.getObject("GENERATION_ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));

        return object;
    }

    @Override
    public Object[] objectToField(SCrossRate object) {
        Object[] args = {object.getId(), TimeUtil.toDateFromLocalDate(object.getDate()), object.getCurrency(),
                object.getCurrCode(), object.getFaceValue(), object.getRate(), object.getUnitRate(),
                TimeUtil.toDateFromInstant(object.getGenerationTime()), object.getGenerationId(),
                TimeUtil.toDateFromInstant(object.getCreated()), TimeUtil.toDateFromInstant(object.getUpdated())};
        return args;
    }
}
