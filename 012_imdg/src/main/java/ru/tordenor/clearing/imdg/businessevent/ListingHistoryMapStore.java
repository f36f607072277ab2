/*
 * Persists listing history events as rows of the LISTING_HISTORY table for the cache map named
 * Map_ListingHistory. Each event carries an envelope (id, time, user, type) plus a snapshot of the
 * Listing it concerns, and objectToField flattens both into one row array whose positions follow
 * the column names from getFields.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Listing;
import ru.zennonia.classes.statics.data.misc.ListingHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ListingHistoryMapStore extends TemplateEventMapStore<ListingHistory> {

    public ListingHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ListingHistory";
    }

    @Override
    public String getTableName() {
        return "LISTING_HISTORY";
    }

    @Override
    public String[] getFields() {
        // This column order is a contract with objectToField: value i goes to column i, so a
        // column added or moved here must be mirrored there at the same position.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "LISTING_ID", "CREATED_AT", "UPDATED_AT",
                "SECURITY_ID", "MARKET", "LOT_SIZE", "SYMBOL_CODE", "SYMBOL_NAME", "TRADING_CURRENCY", "WORKFLOW_STATUS", "MIN_STEP", "PRECISION"};
    }

    @Override
    public Object[] objectToField(ListingHistory historyLog) {
        Listing object = historyLog.getObject();
        // Only the event time and the listing's created and updated instants are turned into Dates
        // by TimeUtil; the remaining Listing fields pass through unchanged.
        Object[] args = new Object[]{historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(), TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()), object.getSecurityId(), object.getMarket(), object.getLotSize(),
                object.getSymbolCode(), object.getSymbolName(), object.getTradingCurrency(), object.getWorkflowStatus(), object.getMinStep(), object.getPrecision()};
        return args;
    }
}
