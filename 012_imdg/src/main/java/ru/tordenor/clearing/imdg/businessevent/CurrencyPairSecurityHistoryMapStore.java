/*
 * Describes how currency pair security history events are stored as rows of
 * CURRENCY_PAIR_SECURITY_HISTORY, as a Spring bean built on ASecurityHistoryMapStore. getFields
 * names thirteen columns, and objectToField builds thirteen values that pair with those columns by
 * position. The first four values come from the history record itself. The other nine are copied
 * from the CurrencyPairSecurity the record wraps.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurityHistory;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class CurrencyPairSecurityHistoryMapStore extends ASecurityHistoryMapStore<CurrencyPairSecurityHistory> {

	public CurrencyPairSecurityHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_CurrencyPairSecurityHistory";
	}

	@Override
	public String getTableName() {
		return "CURRENCY_PAIR_SECURITY_HISTORY";
	}

	@Override
	public String[] getFields() {
		// Position matters here: entry i names the column for value i of objectToField, so adding,
		// removing or moving a column means editing both arrays together.
		return new String[] {
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE",
			"CURRENCY_PAIR_SECURITY_ID", "BASE_UNIT_SIZE", "CURRENCY_PAIR_ID", "CODE", 
			"SETTLEMENT_TYPE", "CLEARING_ORGANIZATION", "SECURITY_ID", "CREATED_AT", "UPDATED_AT"
		};
	}

	@Override
	public Object[] objectToField(CurrencyPairSecurityHistory historyLog) {
		// The wrapped object is used with no null check, so a history record without an object
		// raises a NullPointerException on the first getter call.
		CurrencyPairSecurity object = historyLog.getObject();
		// Timestamps, meaning the event time and the created and updated instants, pass through
		// TimeUtil converters; every other value goes in exactly as its getter returns it.
		Object[] args = new Object[] {
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), 
			historyLog.getUserId(), historyLog.getEventType(),
			object.getId(), object.getBaseUnitSize(), 
			object.getCurrencyPairId(), object.getCode(), 
			object.getSettlementType(), object.getClearingOrganization(), 
			object.getSecurityId(), TimeUtil.toDateFromInstant(object.getCreated()), 
			TimeUtil.toDateFromInstant(object.getUpdated())
		};
		return args;
	}

}
