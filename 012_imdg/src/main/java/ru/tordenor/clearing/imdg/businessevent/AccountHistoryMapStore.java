/*
 * Flattens each AccountHistory event into one 14-value row for ACCOUNT_HISTORY, which the
 * TemplateEventMapStore base checks against getFields and batches.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class AccountHistoryMapStore extends TemplateEventMapStore<AccountHistory> {

    public AccountHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_AccountHistory";
    }

    @Override
    public String getTableName() {
        return "ACCOUNT_HISTORY";
    }

    @Override
    public String[] getFields() {
        // Column order here fixes the order objectToField must return; in this store EVENT_TYPE
        // comes before EVENT_USER_ID, unlike several sibling stores.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_TYPE", "EVENT_USER_ID", "ACCOUNT_ID",
                "CREATED_AT", "UPDATED_AT", "ACCOUNT", "ACCOUNT_TYPE", "RELATION_ID",
                "CURRENCY", "STATUS", "PROCESSING_SIGN", "COMPANY_ID"
        };
    }

    @Override
    public Object[] objectToField(AccountHistory updateLog) {
        // Four event values come first (id, converted time, type, user id), then ten account
        // values including its created and updated instants converted with TimeUtil, giving 4 + 10
        // = 14 to match getFields.
        Account object = updateLog.getObject();

        return new Object[]{
                updateLog.getId(), TimeUtil.toDateFromInstant(updateLog.getEventTime()),
                updateLog.getEventType(), updateLog.getUserId(),
                object.getId(), TimeUtil.toDateFromInstant(object.getCreated()), TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getAccount(), object.getAccountType(),
                object.getRelationId(), object.getCurrency(),
                object.getStatus(), object.getProcessingSign(), object.getCompanyId()
        };
    }
}
