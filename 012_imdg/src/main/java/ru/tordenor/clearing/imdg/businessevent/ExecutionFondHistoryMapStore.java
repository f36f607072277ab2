/*
 * Maps fund execution history events onto the 37 columns of EXECUTION_FOND_HISTORY, as a Spring
 * bean built on TemplateEventMapStore. getFields sets the column order, and objectToField returns
 * the matching values in exactly that order from the history record and its wrapped ExecutionFond.
 * Instant and local-date values are converted with TimeUtil, and all other values pass through
 * unchanged.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.execution.ExecutionFondHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionFondHistoryMapStore extends TemplateEventMapStore<ExecutionFondHistory> {

	public ExecutionFondHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_ExecutionFondHistory";
	}

	@Override
	public String getTableName() {
		return "EXECUTION_FOND_HISTORY";
	}

	@Override
	public String[] getFields() {
		// In this table CLEARING_DATE comes early, at index 7, and EXCHANGE_EXECUTION_MICROSECONDS
		// sits near the end, at index 33. The value array below follows the same placement.
		return new String[] {
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", 
			"EXECUTION_FOND_ID", "CREATED_AT", "UPDATED_AT",
			"CLEARING_DATE", "EXCHANGE_EXECUTION_ID", "SIDE", "MARKET",
			"TRADING_DATE", "SECURITY_SYMBOL", "SECURITY_ID", "INTEREST_AMOUNT",
			"EXCHANGE_ORDER_ID", "PRICE", "SETTLEMENT_AMOUNT", 
			"LOTS", "QUANTITY", "EXCHANGE_EXECUTION_TIME", 
			"DURATION", "TRADING_CLEARING_REGISTRY_ID", "PARTY_TRADING_CLEARING_REGISTRY",
			"COUNTER_PARTY_TRADING_CLEARING_REGISTRY", "COMMENT",
			"CLIENT_CODE_ID", "SETTLEMENT_CODE", "COMPANY_ID", "COUNTER_PARTY_ID",
			"SECURITY_FULL_NAME", "SETTLEMENT_DATE", "SETTLEMENT_CURRENCY",
			"EXCHANGE_EXECUTION_MICROSECONDS", "COVERAGE_STATUS", "SESSION_ID", 
			"COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID" 
		};
	}

	@Override
	public Object[] objectToField(ExecutionFondHistory historyLog) {
		// A null object from getObject() would raise a NullPointerException on the first getter
		// below.
		ExecutionFond object = historyLog.getObject();
		// Example: index 15 is EXCHANGE_ORDER_ID, paired with getExchangeOrderId, and index 25 is
		// COMMENT, paired with getComment. The final value, index 36, is
		// getCounterPartyTradingClearingRegistryId for the last column.
		Object[] args = new Object[] {
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), 
			historyLog.getUserId(), historyLog.getEventType(),
			object.getId(), TimeUtil.toDateFromInstant(object.getCreated()), 
			TimeUtil.toDateFromInstant(object.getUpdated()),
			TimeUtil.toDateFromLocalDate(object.getClearingDate()), object.getExchangeExecutionId(), object.getSide(), 
			object.getMarket(),
			TimeUtil.toDateFromLocalDate(object.getTradingDate()), object.getSecuritySymbol(), 
			object.getSecurityId(), object.getInterestAmount(), 
			object.getExchangeOrderId(), object.getPrice(), object.getSettlementAmount(), 
			object.getLots(), object.getQuantity(), 
			TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()), object.getDuration(), 
			object.getTradingClearingRegistryId(), object.getPartyTradingClearingRegistry(),
			object.getCounterPartyTradingClearingRegistry(), object.getComment(),
			object.getClientCodeId(), object.getSettlementCode(), object.getCompanyId(),
			object.getCounterPartyId(), object.getSecurityFullName(), 
			TimeUtil.toDateFromLocalDate(object.getSettlementDate()), 
			object.getSettlementCurrency(), TimeUtil.toDateFromInstant(object.getExchangeExecutionMicroseconds()),
			object.getCoverageStatus(), object.getSessionId(), 
			object.getCounterPartyTradingClearingRegistryId()
		};
		return args;
	}

}
