/*
 * Maps fixed income cash flow history events onto the ten columns of
 * FIXED_INCOME_CASH_FLOW_HISTORY, as a Spring bean built on TemplateEventMapStore. The four event
 * columns are followed by the cash flow id, security id, accrued coupon, nominal value, number and
 * value date, in the same order in both arrays.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlow;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeCashFlowHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class FixedIncomeCashFlowHistoryMapStore extends TemplateEventMapStore<FixedIncomeCashFlowHistory> {

	public FixedIncomeCashFlowHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_FixedIncomeCashFlowHistory";
	}

	@Override
	public String getTableName() {
		return "FIXED_INCOME_CASH_FLOW_HISTORY";
	}

	@Override
	public String[] getFields() {
		return new String[] { 
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE",
			"FIXED_INCOME_CASH_FLOW_ID", "SECURITY_ID", "ACCRUED_COUPON", "NOMINAL_VALUE", "NUMBER", "VALUE_DATE" 
		};
	}

	@Override
	protected Object[] objectToField(FixedIncomeCashFlowHistory historyLog) {
		FixedIncomeCashFlow fixedIncomeCashFlow = historyLog.getObject();
		// Only the event time and the value date are converted, using the instant and local-date
		// helpers of TimeUtil. The accrued coupon, nominal value and number go in as returned. The
		// wrapped cash flow must not be null.
		Object[] args = new Object[]{
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), historyLog.getUserId(), historyLog.getEventType(),
			fixedIncomeCashFlow.getId(), fixedIncomeCashFlow.getSecurityId(), fixedIncomeCashFlow.getAccruedCoupon(),
			fixedIncomeCashFlow.getNominalValue(), fixedIncomeCashFlow.getNumber(), TimeUtil.toDateFromLocalDate(fixedIncomeCashFlow.getValueDate())
		};
		return args;
	}

}
