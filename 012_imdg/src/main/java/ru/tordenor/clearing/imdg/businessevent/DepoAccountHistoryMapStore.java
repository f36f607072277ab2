/*
 * Maps depot account history events onto the eight columns of DEPO_ACCOUNT_HISTORY, as a Spring
 * bean built on TemplateEventMapStore. objectToField returns values in the same order as
 * getFields. The event id, time, user and type come first. Then come the depot account id, account
 * id, depot account type and company id, taken from the wrapped DepoAccount.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.DepoAccountHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class DepoAccountHistoryMapStore extends TemplateEventMapStore<DepoAccountHistory> {

	public DepoAccountHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_DepoAccountHistory";
	}

	@Override
	public String getTableName() {
		return "DEPO_ACCOUNT_HISTORY";
	}

	@Override
	public String[] getFields() {
		return new String[] {
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", 
			"DEPO_ACCOUNT_ID", "ACCOUNT_ID", "DEPO_ACCOUNT_TYPE", "COMPANY_ID"
		};
	}

	@Override
	public Object[] objectToField(DepoAccountHistory historyLog) {
		DepoAccount object = historyLog.getObject();
		// Only the event time is converted through TimeUtil; the object's fields are passed
		// through unchanged, and getObject() must not return null.
		Object[] args = new Object[] {
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
			historyLog.getUserId(), historyLog.getEventType(), 
			object.getId(), object.getAccountId(),
			object.getDepoAccountType(), object.getCompanyId()
		};
		return args;
	}

}
