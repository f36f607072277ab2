/*
 * Maps TradingClearingRegistryList history entries onto TRADING_CLEARING_REGISTRY_LIST_HISTORY
 * rows for TemplateEventMapStore, supplying map and table names, the column order and a converter.
 * Each row links back to its parent registry through TRADING_CLEARING_REGISTRY_ID, alongside the
 * list entry's own id, account, currency and status.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryListHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class TradingClearingRegistryListHistoryMapStore extends TemplateEventMapStore<TradingClearingRegistryListHistory> {

    public TradingClearingRegistryListHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_TradingClearingRegistryListHistory";
    }

    @Override
    public String getTableName() {
        return "TRADING_CLEARING_REGISTRY_LIST_HISTORY";
    }

    @Override
    public String[] getFields() {
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_USER_ID",
                "EVENT_TYPE",
                "TRADING_CLEARING_REGISTRY_LIST_ID",
                "TRADING_CLEARING_REGISTRY_ID",
                "ACCOUNT_ID",
                "CURRENCY",
                "STATUS",
                "CREATED_AT",
                "UPDATED_AT"
        };
    }

    @Override
    public Object[] objectToField(TradingClearingRegistryListHistory historyLog) {
        // getObject must not return null, or the getters below throw NullPointerException.
        TradingClearingRegistryList object = historyLog.getObject();
        // Eleven values in getFields order: the entry's id, TimeUtil-converted event time,
        // EVENT_USER_ID and EVENT_TYPE, then the list object's fields, with created and updated
        // times last. Adding a column means adding its value at the same index here.
        Object[] args = new Object[]{
                historyLog.getId(),
                TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(),
                historyLog.getEventType(),
                object.getId(),
                object.getTradingClearingRegistryId(),
                object.getAccountId(),
                object.getCurrency(),
                object.getStatus(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated())
        };

        return args;
    }
}
