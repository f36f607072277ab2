/*
 * Maps LiabilitiesRegister records to and from the LIABILITIES_REGISTER table for the map
 * Map_LiabilitiesRegister by giving TemplateMapStore sixteen column names, a row reader and a
 * matching argument array. Two kinds of time value are handled: CREATED_AT and UPDATED_AT are
 * instants, read with getInstantFromTimestamp and written with TimeUtil.toDateFromInstant. The
 * validity and settlement dates are calendar dates, read with getLocalDateFromSqlDate and written
 * with TimeUtil.toDateFromLocalDate. SUM_LIABILITIES is read as BigDecimal and written back as the
 * getter returns it.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.LiabilitiesRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class LiabilitiesRegisterMapStore extends TemplateMapStore<LiabilitiesRegister> {

    public LiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_LiabilitiesRegister";
    }

    @Override
    public String getTableName() {
        return "LIABILITIES_REGISTER";
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "SESSION_ID",
                "VALID_FROM_DATE",
                "VALID_TO_DATE",
                "COMPANY_ID",
                "COMPANY_FULL_NAME",
                "INN",
                "SEGMENT",
                "REGISTRY_CODE",
                "ACCOUNT",
                "REGISTRY_STATUS",
                "CURRENCY",
                "SUM_LIABILITIES",
                "SETTLEMENT_DATE"
        };
    }

    @Override
    public LiabilitiesRegister objectReader(ResultSet resultSet) throws SQLException {
        LiabilitiesRegister object = new LiabilitiesRegister();

        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        // VALID_FROM_DATE, VALID_TO_DATE and SETTLEMENT_DATE use the date helper rather than the
        // timestamp helper; objectToField mirrors this by using toDateFromLocalDate for the same
        // three columns.
        object.setValidFromDate(getLocalDateFromSqlDate(resultSet, "VALID_FROM_DATE"));
        object.setValidToDate(getLocalDateFromSqlDate(resultSet, "VALID_TO_DATE"));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
        object.setInn(resultSet.getObject("INN", String.class));
        object.setSegment(resultSet.getObject("SEGMENT", String.class));
        object.setRegistryCode(resultSet.getObject("REGISTRY_CODE", String.class));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        object.setRegistryStatus(resultSet.getObject("REGISTRY_STATUS", String.class));
        object.setCurrency(resultSet.getObject("CURRENCY", String.class));
        // SUM_LIABILITIES is read as BigDecimal, which keeps the column's exact decimal value; a
        // double would hold 0.1 only as the nearest binary fraction.
        object.setSumLiabilities(resultSet.getObject("SUM_LIABILITIES", BigDecimal.class));
        object.setSettlementDate(getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));


        return object;
    }

    @Override
    public Object[] objectToField(LiabilitiesRegister object) {

        // Sixteen values in getFields order. The three date columns, at positions five, six and
        // sixteen, go through toDateFromLocalDate, and the two timestamps go through
        // toDateFromInstant.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getSessionId(),
                TimeUtil.toDateFromLocalDate(object.getValidFromDate()),
                TimeUtil.toDateFromLocalDate(object.getValidToDate()),
                object.getCompanyId(),
                object.getCompanyFullName(),
                object.getInn(),
                object.getSegment(),
                object.getRegistryCode(),
                object.getAccount(),
                object.getRegistryStatus(),
                object.getCurrency(),
                object.getSumLiabilities(),
                TimeUtil.toDateFromLocalDate(object.getSettlementDate())
        };

        return args;
    }

}
