/*
 * Converts FIXED_INCOME_SECURITY rows into FixedIncomeSecurity objects for Map_FixedIncomeSecurity
 * through ASecurityMapStore. objectReader first reads the nine bond columns, then calls
 * fillBySecurity with the SECURITY_ID it has just read, so the rest of the object is filled from
 * that id. objectToField writes back only those nine columns, in getFields order.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class FixedIncomeSecurityMapStore extends ASecurityMapStore<FixedIncomeSecurity> {

    public FixedIncomeSecurityMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_FixedIncomeSecurity";
    }

    @Override
    public String getTableName() {
        return "FIXED_INCOME_SECURITY";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID","SECURITY_ID","BOND_TYPE","MATURITY_DATE","NOMINAL_FOR_DATE","NOMINAL_VALUE","NOMINAL_CURRENCY","COUPON","COUPON_FREQUENCY"};
    }

    /**
     * fillBySecurity is given object.getSecurityId(), so it can only run after SECURITY_ID has
     * been read. If that column is null, null is what gets passed on.
     */
    @Override
    protected FixedIncomeSecurity objectReader(ResultSet resultSet) throws SQLException {
            FixedIncomeSecurity object = new FixedIncomeSecurity();
            object.setId(resultSet.getObject("ID",Long.class));
            object.setSecurityId(resultSet.getObject("SECURITY_ID",Long.class));
            object.setBondType(resultSet.getObject("BOND_TYPE",String.class));
            object.setMaturityDate(this.getLocalDateFromSqlDate(resultSet, "MATURITY_DATE"));
            object.setNominalForDate(resultSet.getObject("NOMINAL_FOR_DATE",BigDecimal.class));
            object.setNominalValue(resultSet.getObject("NOMINAL_VALUE",BigDecimal.class));
            object.setNominalCurrency(resultSet.getObject("NOMINAL_CURRENCY",String.class));
            object.setCoupon(resultSet.getObject("COUPON",BigDecimal.class));
            object.setCouponFrequency(resultSet.getObject("COUPON_FREQUENCY",Long.class));
            this.fillBySecurity(object, object.getSecurityId());
            return object;
    }

    /**
     * Only MATURITY_DATE needs conversion, through toDateFromLocalDate. Values that fillBySecurity
     * added while reading are not part of this array.
     */
    @Override
    protected Object[] objectToField(FixedIncomeSecurity object) {
        Object[] args = {object.getId(),object.getSecurityId(),object.getBondType(),TimeUtil.toDateFromLocalDate(object.getMaturityDate()),object.getNominalForDate(),object.getNominalValue(),object.getNominalCurrency(),object.getCoupon(),object.getCouponFrequency()};
        return args;
    }
}
