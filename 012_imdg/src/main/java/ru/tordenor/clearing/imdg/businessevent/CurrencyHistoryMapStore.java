/*
 * Turns each CurrencyHistory event into a 7-value row for CURRENCY_HISTORY, storing the country
 * code and currency code.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.CurrencyHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CurrencyHistoryMapStore extends TemplateEventMapStore<CurrencyHistory> {

    public CurrencyHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CurrencyHistory";
    }

    @Override
    public String getTableName() {
        return "CURRENCY_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Seven columns, user id before event type; objectToField must keep this order.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "CURRENCY_ID",
                "COUNTRY_CODE", "CURRENCY_CODE"
        };
    }

    @Override
    public Object[] objectToField(CurrencyHistory historyLog) {
        Currency object = historyLog.getObject();
        // Four event values, with the time converted by TimeUtil, then the currency id, country
        // code and currency code: 4 + 3 = 7.
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getCountryCode(), object.getCurrencyCode()
        };
    }
}
