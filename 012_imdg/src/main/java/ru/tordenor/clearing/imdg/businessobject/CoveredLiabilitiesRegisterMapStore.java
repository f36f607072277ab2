/*
 * Maps CoveredLiabilitiesRegister objects to and from rows of the COVERED_LIABILITIES_REGISTER
 * table, serving the map named Map_CoveredLiabilitiesRegister through the hooks that
 * TemplateMapStore declares. getFields names the twelve columns. objectReader builds one object
 * from the current ResultSet row by looking each column up by label. objectToField flattens an
 * object back into values in the same order as getFields. Timestamps and dates go through
 * inherited helpers on the way in and through TimeUtil on the way out.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.register.CoveredLiabilitiesRegister;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CoveredLiabilitiesRegisterMapStore extends TemplateMapStore<CoveredLiabilitiesRegister> {

    /**
     * Spring supplies the JdbcTemplate through this constructor because the class is a component,
     * and it is passed unchanged to the superclass.
     */
    public CoveredLiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CoveredLiabilitiesRegister";
    }

    @Override
    public String getTableName() {
        return "COVERED_LIABILITIES_REGISTER";
    }

    /**
     * ID sits ninth here rather than first, and objectToField repeats that exact order, so a new
     * column has to go in at the same index in both.
     */
    @Override
    public String[] getFields() {
        return new String[]{
                "COMPANY_FULL_NAME",
                "SESSION_ID",
                "SECURITY_SYMBOL",
                "SECURITY_FULL_NAME",
                "COMPANY_ID",
                "CLEARING_CODE",
                "ACCOUNT",
                "AMOUNT",
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "CLEARING_DATE"
        };
    }

    @Override
    public CoveredLiabilitiesRegister objectReader(ResultSet resultSet) throws SQLException {
        CoveredLiabilitiesRegister object = new CoveredLiabilitiesRegister();
                // Columns are read by label, so this method does not depend on the getFields
                // order. getObject with a boxed type returns null for SQL NULL, so a missing
                // SESSION_ID or AMOUNT stays null instead of becoming 0.
                object.setCompanyFullName(resultSet.getObject("COMPANY_FULL_NAME", String.class));
                object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
                object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
                object.setSecurityFullName(resultSet.getObject("SECURITY_FULL_NAME", String.class));
                object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
                object.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
                object.setAccount(resultSet.getObject("ACCOUNT", String.class));
                object.setAmount(resultSet.getObject("AMOUNT", java.math.BigDecimal.class));
                object.setId(resultSet.getObject("ID", Long.class));
                // CREATED_AT and UPDATED_AT become Instants and CLEARING_DATE a LocalDate, using
                // helpers inherited from TemplateMapStore.
                object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
                object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
                object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));

        return object;
    }

    @Override
    public Object[] objectToField(CoveredLiabilitiesRegister object) {
        // The entries match getFields by position. For example, the ninth value is getId() for ID,
        // and the last is the TimeUtil conversion of the clearing date for CLEARING_DATE.
        Object[] args = new Object[]{
                object.getCompanyFullName(),
                object.getSessionId(),
                object.getSecuritySymbol(),
                object.getSecurityFullName(),
                object.getCompanyId(),
                object.getClearingCode(),
                object.getAccount(),
                object.getAmount(),
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                TimeUtil.toDateFromLocalDate(object.getClearingDate())
        };

        return args;
    }
}
