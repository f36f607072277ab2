/*
 * Maps MoneyMarketSecurity objects to and from the MONEY_MARKET_SECURITY table for the map
 * Map_MoneyMarketSecurity, building on ASecurityMapStore rather than directly on TemplateMapStore.
 * objectReader reads the ten type-specific columns and then calls fillBySecurity with the security
 * id it has just read. objectToField returns those ten columns only, in getFields order. There are
 * no CREATED_AT or UPDATED_AT columns here, and the start and end dates are calendar dates
 * converted with getLocalDateFromSqlDate and TimeUtil.toDateFromLocalDate.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MoneyMarketSecurityMapStore extends ASecurityMapStore<MoneyMarketSecurity> {

    public MoneyMarketSecurityMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Built once per instance during construction, after the super constructor returns, by
     * makeInsertSql from the table name SECURITY, the getFieldsSecurity column list, and id.
     */
    private final String insertToSecurityStatement = makeInsertSql("SECURITY", getFieldsSecurity(), "id");

    @Override
    public String getTableName() {
        return "MONEY_MARKET_SECURITY";
    }

    @Override
    public String getMapName() {
        return "Map_MoneyMarketSecurity";
    }

    /**
     * Names the property securityId in camelCase; it is the same value that objectReader passes on
     * to fillBySecurity.
     */
    @Override
    public String[] getIndexingField() {
        return new String[]{"securityId"};
    }

    @Override
    public String[] getFields() {
        return new String[]{
                "ID",
                "SECURITY_ID",
                "DESCRIPTION",
                "START_DATE",
                "END_DATE",
                "NOMINAL_VALUE",
                "NOMINAL_CURRENCY",
                "TERM_TYPE",
                "CONVENTION",
                "CLEARING_ORGANIZATION"
        };
    }

    @Override
    protected MoneyMarketSecurity objectReader(ResultSet resultSet) throws SQLException {
        MoneyMarketSecurity object = new MoneyMarketSecurity();

        // Read fields --------------------------------------------------------------------------------------------------------------------------
        object.setId(resultSet.getObject("ID", Long.class));
        // SECURITY_ID must be read before the general data is filled in, because the
        // fillBySecurity call below takes it as its argument; a NULL column reaches that call as
        // null.
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setDescription(resultSet.getObject("DESCRIPTION", String.class));
        object.setStartDate(getLocalDateFromSqlDate(resultSet, "START_DATE"));
        object.setEndDate(getLocalDateFromSqlDate(resultSet, "END_DATE"));
        object.setNominalValue(resultSet.getObject("NOMINAL_VALUE", BigDecimal.class));
        object.setNominalCurrency(resultSet.getObject("NOMINAL_CURRENCY", String.class));
        object.setTermType(resultSet.getObject("TERM_TYPE", String.class));
        object.setConvention(resultSet.getObject("CONVENTION", String.class));
        object.setClearingOrganization(resultSet.getObject("CLEARING_ORGANIZATION", String.class));

        // Read the general data
        fillBySecurity(object, object.getSecurityId());

        return object;
    }

    @Override
    protected Object[] objectToField(MoneyMarketSecurity moneyMarketSecurity) {

        // Ten values in getFields order; nothing beyond the ten MONEY_MARKET_SECURITY columns is
        // included.
        Object[] args = new Object[]{
                moneyMarketSecurity.getId(),
                moneyMarketSecurity.getSecurityId(),
                moneyMarketSecurity.getDescription(),
                TimeUtil.toDateFromLocalDate(moneyMarketSecurity.getStartDate()),
                TimeUtil.toDateFromLocalDate(moneyMarketSecurity.getEndDate()),
                moneyMarketSecurity.getNominalValue(),
                moneyMarketSecurity.getNominalCurrency(),
                moneyMarketSecurity.getTermType(),
                moneyMarketSecurity.getConvention(),
                moneyMarketSecurity.getClearingOrganization()
        };

        return args;
    }
}
