/*
 * Flattens each CouponPeriodHistory event into a 10-value row for COUPON_PERIOD_HISTORY, holding
 * the period's security id, coupon rate, number and date range.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriod;
import ru.zennonia.classes.statics.data.instrument.issue.CouponPeriodHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CouponPeriodHistoryMapStore extends TemplateEventMapStore<CouponPeriodHistory> {

    public CouponPeriodHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CouponPeriodHistory";
    }

    @Override
    public String getTableName() {
        return "COUPON_PERIOD_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Ten columns, with PERIOD_END_DATE listed before PERIOD_START_DATE; objectToField returns
        // the dates in that same order.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "COUPON_PERIOD_ID",
                "SECURITY_ID", "COUPON_RATE", "NUMBER", "PERIOD_END_DATE", "PERIOD_START_DATE"
        };
    }

    @Override
    public Object[] objectToField(CouponPeriodHistory historyLog) {
        CouponPeriod object = historyLog.getObject();
        // The event time is an Instant converted with toDateFromInstant, while both period bounds
        // are LocalDate values converted with toDateFromLocalDate; the rate and number pass
        // through unchanged.
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getSecurityId(), object.getCouponRate(), object.getNumber(),
                TimeUtil.toDateFromLocalDate(object.getPeriodEndDate()),
                TimeUtil.toDateFromLocalDate(object.getPeriodStartDate())
        };
    }
}
