/*
 * Maps CURRENCY_PAIR_SECURITY rows to CurrencyPairSecurity objects and back for
 * Map_CurrencyPairSecurity. Unlike the other stores here, it extends ASecurityMapStore. After
 * objectReader has copied the row's nine columns, it hands the object and its SECURITY_ID to the
 * inherited fillBySecurity. objectToField writes only those nine columns, in getFields order, with
 * the two timestamps turned back through TimeUtil.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.tordenor.clearing.imdg.businessobject.ASecurityMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CurrencyPairSecurityMapStore extends ASecurityMapStore<CurrencyPairSecurity> {

    public CurrencyPairSecurityMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CurrencyPairSecurity";
    }

    @Override
    public String getTableName() {
        return "CURRENCY_PAIR_SECURITY";
    }

    @Override
    public String[] getFields() {
        // BASE_UNIT_SIZE comes first and the timestamps last, and objectToField must keep this
        // same nine-slot order.
        return new String[]{
                "BASE_UNIT_SIZE",
                "CURRENCY_PAIR_ID",
                "CODE",
                "SETTLEMENT_TYPE",
                "CLEARING_ORGANIZATION",
                "SECURITY_ID",
                "ID",
                "CREATED_AT",
                "UPDATED_AT"};
    }

    @Override
    public CurrencyPairSecurity objectReader(ResultSet resultSet) throws SQLException {
        CurrencyPairSecurity object = new CurrencyPairSecurity();
        // Base unit size is read as BigDecimal so its decimal digits stay exact.
        object.setBaseUnitSize(resultSet.getObject("BASE_UNIT_SIZE", BigDecimal.class));
        object.setCurrencyPairId(resultSet.getObject("CURRENCY_PAIR_ID", Long.class));
        object.setCode(resultSet.getObject("CODE", String.class));
        object.setSettlementType(resultSet.getObject("SETTLEMENT_TYPE", String.class));
        object.setClearingOrganization(resultSet.getObject("CLEARING_ORGANIZATION", String.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(getInstantFromTimestamp(resultSet,"CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet,"UPDATED_AT"));
        // This call must run after setSecurityId, because it reads the id back from the object; a
        // null SECURITY_ID reaches fillBySecurity as null.
        this.fillBySecurity(object, object.getSecurityId());
        return object;
    }

    @Override
    public Object[] objectToField(CurrencyPairSecurity object) {
        // Only getters for the nine mapped columns feed this array.
        Object[] args = {
                object.getBaseUnitSize(),
                object.getCurrencyPairId(),
                object.getCode(),
                object.getSettlementType(),
                object.getClearingOrganization(),
                object.getSecurityId(),
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated())
        };
        return args;
    }
}
