/*
 * Turns each AccountSymbolsHistory event into a 7-value row for ACCOUNT_SYMBOLS_HISTORY, pairing
 * event metadata with the symbol's id, account id and value.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.account.AccountSymbolsHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class AccountSymbolsHistoryMapStore extends TemplateEventMapStore<AccountSymbolsHistory> {

    public AccountSymbolsHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_AccountSymbolsHistory";
    }

    @Override
    public String getTableName() {
        return "ACCOUNT_SYMBOLS_HISTORY";
    }

    @Override
    public String[] getFields() {
        // EVENT_USER_ID precedes EVENT_TYPE here, and objectToField keeps that order; changing
        // only one of the two lists would put the user id into the type column.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "ACCOUNT_SYMBOLS_ID",
                "ACCOUNT_ID", "ACCOUNT_SYMBOL_VALUE"
        };
    }

    @Override
    public Object[] objectToField(AccountSymbolsHistory historyLog) {
        // This entity has no created or updated column, so only the event time goes through
        // TimeUtil.
        AccountSymbols object = historyLog.getObject();
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getAccountId(), object.getAccountSymbolValue()
        };
    }
}
