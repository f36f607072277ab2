/*
 * Maps COUPON_PERIOD rows to CouponPeriod objects and back for Map_CouponPeriod through the
 * TemplateMapStore hooks. Six columns keep one order across getFields, objectReader and
 * objectToField, with SECURITY_ID first and ID last. The coupon rate travels as BigDecimal in both
 * directions. The two period dates are read through the inherited LocalDate helper and written
 * back through TimeUtil.
 */
package ru.tordenor.clearing.imdg.object;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CouponPeriodMapStore extends TemplateMapStore<CouponPeriod> {


    public CouponPeriodMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CouponPeriod";
    }

    @Override
    public String getTableName() {
        return "COUPON_PERIOD";
    }

    @Override
    public String[] getFields() {
        // The end date comes before the start date in this order, and objectToField follows it, so
        // reordering one list without the other would swap the two dates.
        return new String[]{
                "SECURITY_ID",
                "COUPON_RATE",
                "NUMBER",
                "PERIOD_END_DATE",
                "PERIOD_START_DATE",
                "ID"};
    }

    @Override
    public CouponPeriod objectReader(ResultSet resultSet) throws SQLException {
        CouponPeriod object = new CouponPeriod();
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        // BigDecimal keeps the rate's exact decimal digits, which a double could round.
        object.setCouponRate(resultSet.getObject("COUPON_RATE", BigDecimal.class));
        object.setNumber(resultSet.getObject("NUMBER", Long.class));
        object.setPeriodEndDate(getLocalDateFromSqlDate(resultSet,"PERIOD_END_DATE"));
        object.setPeriodStartDate(getLocalDateFromSqlDate(resultSet,"PERIOD_START_DATE"));
        object.setId(resultSet.getObject("ID", Long.class));
        return object;
    }

    @Override
    public Object[] objectToField(CouponPeriod object) {
        Object[] args = {
                object.getSecurityId(),
                object.getCouponRate(),
                object.getNumber(),
                TimeUtil.toDateFromLocalDate(object.getPeriodEndDate()),
                TimeUtil.toDateFromLocalDate(object.getPeriodStartDate()),
                object.getId()
        };
        return args;
    }
}
