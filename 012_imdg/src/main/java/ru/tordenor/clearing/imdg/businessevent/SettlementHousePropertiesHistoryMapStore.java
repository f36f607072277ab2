/*
 * Persists SettlementHouseProperties history entries into SETTLEMENT_HOUSE_PROPERTIES_HISTORY by
 * giving TemplateEventMapStore a map name, table name, seven column names and a matching value
 * converter. Only the properties' id, company and currency code are copied, with no created or
 * updated timestamps, unlike its siblings.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.zennonia.classes.statics.data.company.SettlementHousePropertiesHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class SettlementHousePropertiesHistoryMapStore extends TemplateEventMapStore<SettlementHousePropertiesHistory> {

    public SettlementHousePropertiesHistoryMapStore(JdbcTemplate template) {
        super(template);
    }

    @Override
    public String getMapName() {
        return "Map_SettlementHousePropertiesHistory";
    }

    @Override
    public String getTableName() {
        return "SETTLEMENT_HOUSE_PROPERTIES_HISTORY";
    }

    @Override
    public String[] getFields() {
        return new String[] {
                "ID",
                "EVENT_TIME",
                "EVENT_USER_ID",
                "EVENT_TYPE",
                "SETTLEMENT_HOUSE_PROPERTIES_ID",
                "COMPANY_ID",
                "CURRENCY_CODE"
        };
    }

    @Override
    public Object[] objectToField(SettlementHousePropertiesHistory historyLog) {

        SettlementHouseProperties object = historyLog.getObject();
        // Positions line up with getFields: history id, event time via TimeUtil, EVENT_USER_ID and
        // EVENT_TYPE, then the properties' id, COMPANY_ID and CURRENCY_CODE. A null object from
        // getObject fails at the first getter.
        Object[] args  = new Object[]{
                historyLog.getId(),
                TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(),
                historyLog.getEventType(),
                object.getId(),
                object.getCompanyId(),
                object.getCurrencyCode()
        };

        return args;
    }
}
