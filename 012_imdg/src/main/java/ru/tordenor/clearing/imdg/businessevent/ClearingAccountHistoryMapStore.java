/*
 * Converts each ClearingAccountHistory event into an 8-value row for CLEARING_ACCOUNT_HISTORY,
 * tying the clearing account to its account id and company id.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.ClearingAccountHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ClearingAccountHistoryMapStore extends TemplateEventMapStore<ClearingAccountHistory> {

    public ClearingAccountHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClearingAccountHistory";
    }

    @Override
    public String getTableName() {
        return "CLEARING_ACCOUNT_HISTORY";
    }

    @Override
    public String[] getFields() {
        // These eight names set the order objectToField follows; user id comes before event type.
        return new String[]{
                "ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "CLEARING_ACCOUNT_ID",
                "ACCOUNT_ID", "CLEARING_ACCOUNT_TYPE", "COMPANY_ID"
        };
    }

    @Override
    public Object[] objectToField(ClearingAccountHistory historyLog) {
        // Values are event id, converted event time, user id, event type, then clearing account
        // id, account id, clearing account type and company id, i.e. 4 + 4 = 8.
        ClearingAccount object = historyLog.getObject();
        return new Object[]{
                historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                object.getAccountId(), object.getClearingAccountType(), object.getCompanyId()
        };
    }
}
