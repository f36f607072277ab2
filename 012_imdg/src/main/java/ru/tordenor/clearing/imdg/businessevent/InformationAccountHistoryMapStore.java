/*
 * Maps information account history events onto the eight columns of INFORMATION_ACCOUNT_HISTORY,
 * as a Spring bean built on TemplateEventMapStore. The order here is EVENT_TYPE before
 * EVENT_USER_ID, and objectToField returns event type before user id to match. Moving either one
 * alone would put the user id into the event type column.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.account.InformationAccountHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class InformationAccountHistoryMapStore extends TemplateEventMapStore<InformationAccountHistory> {

	public InformationAccountHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_InformationAccountHistory";
	}

	@Override
	public String getTableName() {
		return "INFORMATION_ACCOUNT_HISTORY";
	}

	@Override
	public String[] getFields() {
		return new String[] {
			"ID",
			"EVENT_TIME",
			"EVENT_TYPE",
			"EVENT_USER_ID",
			"INFORMATION_ACCOUNT_ID",
			"ACCOUNT_ID",
			"CLEARING_ACCOUNT_ID",
			"COMPANY_ID"
		};
	}

	@Override
	public Object[] objectToField(InformationAccountHistory historyLog) {
		InformationAccount informationAccount = historyLog.getObject();
		// The array is returned directly: index 2 is the event type and index 3 the user id, then
		// the information account id, account id, clearing account id and company id. getObject()
		// must not return null.
		return new Object[] {
			historyLog.getId(),
			TimeUtil.toDateFromInstant(historyLog.getEventTime()),
			historyLog.getEventType(),
			historyLog.getUserId(),
			informationAccount.getId(),
			informationAccount.getAccountId(),
			informationAccount.getClearingAccountId(),
			informationAccount.getCompanyId()
		};
	}

}
