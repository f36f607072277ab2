/*
 * Flattens each ClientCodeHistory event into a 14-value row for CLIENT_CODE_HISTORY. The row links
 * the client code to its company, trading clearing registry and money, depo and currency account
 * ids.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.account.ClientCodeHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ClientCodeHistoryMapStore extends TemplateEventMapStore<ClientCodeHistory> {

    public ClientCodeHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClientCodeHistory";
    }

    @Override
    public String getTableName() {
        return "CLIENT_CODE_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Fourteen columns, with CREATED_AT and UPDATED_AT placed last rather than right after the
        // entity id as in the account store; objectToField mirrors that order.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "CLIENT_CODE_ID",
                "COMPANY_ID", "CODE","TRADING_CLEARING_REGISTRY_ID","MONEY_ACCOUNT_ID","DEPO_ACCOUNT_ID",
                "CURRENCY_ACCOUNT_ID","STATUS","CREATED_AT","UPDATED_AT"

        };
    }

    @Override
    public Object[] objectToField(ClientCodeHistory historyLog) {
        // Both entity timestamps are converted with TimeUtil at the tail of the array. The
        // registry id and the three account ids sit between CODE and STATUS.
        ClientCode object = historyLog.getObject();
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getCompanyId(), object.getCode(), object.getTradingClearingRegistryId(), object.getMoneyAccountId(), object.getDepoAccountId(),
                object.getCurrencyAccountId(), object.getStatus(), TimeUtil.toDateFromInstant(object.getCreated()), TimeUtil.toDateFromInstant(object.getUpdated())
        };
    }
}
