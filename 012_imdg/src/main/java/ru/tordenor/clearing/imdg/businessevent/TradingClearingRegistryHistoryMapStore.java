/*
 * Writes TradingClearingRegistry history entries to TRADING_CLEARING_REGISTRY_HISTORY through
 * TemplateEventMapStore, which receives the map name, table name, column list and a per-entry
 * value array from this class. Each row combines the event data of the history entry with a full
 * snapshot of the registry: its company, code, money and depo account ids, type, level, purpose,
 * status and audit times.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class TradingClearingRegistryHistoryMapStore extends TemplateEventMapStore<TradingClearingRegistryHistory> {

    public TradingClearingRegistryHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_TradingClearingRegistryHistory";
    }

    @Override
    public String getTableName() {
        return "TRADING_CLEARING_REGISTRY_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Here CREATED_AT and UPDATED_AT close the list rather than following the registry id, so
        // the converter below puts those two timestamps last as well.
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_USER_ID",
                "EVENT_TYPE",
                "TRADING_CLEARING_REGISTRY_ID",
                "COMPANY_ID",
                "CODE",
                "MONEY_ACCOUNT_ID",
                "DEPO_ACCOUNT_ID",
                "TRADING_CLEARING_REGISTRY_TYPE",
                "TRADING_CLEARING_REGISTRY_LEVEL",
                "TRADING_CLEARING_REGISTRY_PURPOSE",
                "STATUS",
                "CREATED_AT",
                "UPDATED_AT"
        };
    }

    @Override
    public Object[] objectToField(TradingClearingRegistryHistory historyLog) {
        TradingClearingRegistry object = historyLog.getObject();
        // Fifteen values matched by position to getFields. Type, level and purpose are passed as
        // the registry returns them, with no conversion; only the three timestamps go through
        // TimeUtil.
        Object[] args = new Object[]{
                historyLog.getId(),
                TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(),
                historyLog.getEventType(),
                object.getId(),
                object.getCompanyId(),
                object.getCode(),
                object.getMoneyAccountId(),
                object.getDepoAccountId(),
                object.getTradingClearingRegistryType(),
                object.getTradingClearingRegistryLevel(),
                object.getTradingClearingRegistryPurpose(),
                object.getStatus(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated())
        };

        return args;
    }
}
