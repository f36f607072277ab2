/*
 * Persists market history events into MARKET_HISTORY for the cache map Map_MarketHistory.
 * objectToField flattens an event's envelope and its Market snapshot into one row array, indexed
 * in the same order as the column names from getFields.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.MarketHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class MarketHistoryMapStore extends TemplateEventMapStore<MarketHistory> {

    public MarketHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_MarketHistory";
    }

    @Override
    public String getTableName() {
        return "MARKET_HISTORY";
    }

    @Override
    public String[] getFields() {
        // The first seven columns follow the same envelope-plus-timestamps layout as the listing
        // store, then the Market payload; objectToField must supply values position for position
        // in this order.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "MARKET_ID",
                "CREATED_AT", "UPDATED_AT", "DESCRIPTION", "EXCHANGE_ID", "NAME", "CODE", "SETTLEMENT_CURRENCY", "SECTION", "MARKET_TYPE"};
    }

    @Override
    public Object[] objectToField(MarketHistory historyLog) {
        Market object = historyLog.getObject();
        // Only the event time and the created and updated instants go through TimeUtil; the other
        // values are passed as read from the Market.
        Object[] args = new Object[]{historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(), TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()), object.getDescription(), object.getExchangeId(), object.getName(),
                object.getCode(), object.getSettlementCurrency(), object.getSection(), object.getMarketType()};
        return args;
    }
}
