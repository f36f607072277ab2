/*
 * Maps fixed income security history events onto the thirteen columns of
 * FIXED_INCOME_SECURITY_HISTORY, as a Spring bean built on ASecurityHistoryMapStore. objectToField
 * lists the event id, time, user and type, then the bond's id, security id, bond type, maturity
 * date, nominal fields, coupon and coupon frequency. Each value sits at the index of its column in
 * getFields.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurityHistory;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class FixedIncomeSecurityHistoryMapStore extends ASecurityHistoryMapStore<FixedIncomeSecurityHistory> {

	public FixedIncomeSecurityHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_FixedIncomeSecurityHistory";
	}

	@Override
	public String getTableName() {
		return "FIXED_INCOME_SECURITY_HISTORY";
	}

	@Override
	public String[] getFields() {
		return new String[] { 
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE",
			"FIXED_INCOME_SECURITY_ID", "SECURITY_ID", "BOND_TYPE", "MATURITY_DATE", "NOMINAL_FOR_DATE",
			"NOMINAL_VALUE", "NOMINAL_CURRENCY", "COUPON", "COUPON_FREQUENCY"
		};
	}

	@Override
	protected Object[] objectToField(FixedIncomeSecurityHistory historyLog) {
		FixedIncomeSecurity fixedIncomeSecurity = historyLog.getObject();
		// The maturity date goes through toDateFromLocalDate, but getNominalForDate is passed as
		// returned. Changing the type of that field means checking whether it needs converting
		// too. A null wrapped object fails with a NullPointerException.
		Object[] args = new Object[]{
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), historyLog.getUserId(), historyLog.getEventType(),
			fixedIncomeSecurity.getId(), fixedIncomeSecurity.getSecurityId(), fixedIncomeSecurity.getBondType(), 
			TimeUtil.toDateFromLocalDate(fixedIncomeSecurity.getMaturityDate()), fixedIncomeSecurity.getNominalForDate(),
			fixedIncomeSecurity.getNominalValue(), fixedIncomeSecurity.getNominalCurrency(), fixedIncomeSecurity.getCoupon(), 
			fixedIncomeSecurity.getCouponFrequency()
		};
		return args;
	}

}
