/*
 * Maps equity security history events onto EQUITY_SECURITY_HISTORY, as a Spring bean built on
 * ASecurityHistoryMapStore. It uses seven columns: the four event columns, then the equity
 * security id, security id and share type.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurityHistory;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class EquitySecurityHistoryMapStore extends ASecurityHistoryMapStore<EquitySecurityHistory> {

	public EquitySecurityHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_EquitySecurityHistory";
	}

	@Override
	public String getTableName() {
		return "EQUITY_SECURITY_HISTORY";
	}

	@Override
	public String[] getFields() {
		return new String[] {
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE",
			"EQUITY_SECURITY_ID", "SECURITY_ID", "SHARE_TYPE"
		};
	}

	@Override
	protected Object[] objectToField(EquitySecurityHistory historyLog) {
		EquitySecurity equitySecurity = historyLog.getObject();
		// Values follow getFields order. Index 4 carries the equity security's own id for
		// EQUITY_SECURITY_ID and index 5 its SECURITY_ID. Swapping these two getters would store
		// the ids in the wrong columns with no error.
		Object[] args = new Object[] {
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), 
			historyLog.getUserId(), historyLog.getEventType(),
			equitySecurity.getId(), equitySecurity.getSecurityId(), 
			equitySecurity.getShareType()
		};
		return args;
	}

}
