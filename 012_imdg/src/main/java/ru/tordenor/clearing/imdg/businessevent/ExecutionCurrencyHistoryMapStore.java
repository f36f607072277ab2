/*
 * Maps currency execution history events onto the 33 columns of EXECUTION_CURRENCY_HISTORY, as a
 * Spring bean built on TemplateEventMapStore. getFields and objectToField form one contract: both
 * arrays hold 33 entries, and each value belongs to the column at the same index. The history
 * record supplies the four event columns, and the wrapped ExecutionCurrency supplies the rest.
 * Instants and local dates are converted through TimeUtil before they are returned.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrencyHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionCurrencyHistoryMapStore extends TemplateEventMapStore<ExecutionCurrencyHistory> {

	public ExecutionCurrencyHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_ExecutionCurrencyHistory";
	}

	@Override
	public String getTableName() {
		return "EXECUTION_CURRENCY_HISTORY";
	}

	@Override
	public String[] getFields() {
		// The columns come in groups: event data, row timestamps, exchange execution data, trading
		// and settlement dates, security, party, counterparty and trade figures, then settlement,
		// coverage, session and clearing date last.
		return new String[] {
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE",
			"EXECUTION_CURRENCY_ID", "CREATED_AT", "UPDATED_AT",
			"EXCHANGE_EXECUTION_ID", "EXCHANGE_EXECUTION_TIME", "EXCHANGE_EXECUTION_MICROSECONDS",
			"TRADING_DATE", "SETTLEMENT_DATE", "SETTLEMENT_CODE", 
			"SECURITY_ID","SECURITY_SYMBOL", "SECURITY_NAME", 
			"COMPANY_ID", "PARTY_TRADING_CLEARING_REGISTRY_ID", "PARTY_TRADING_CLEARING_REGISTRY",
			"COUNTER_PARTY_ID", "COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID","COUNTER_PARTY_TRADING_CLEARING_REGISTRY",  
			"MARKET", "PRICE", "LOTS", "SETTLEMENT_AMOUNT", "QUANTITY", "SIDE",
			"CURRENCY_CODE", "SETTLEMENT_ORGANIZATION", "COVERAGE_STATUS", 
			"SESSION_ID", "CLEARING_DATE" 
		};
	}

	@Override
	public Object[] objectToField(ExecutionCurrencyHistory historyLog) {
		// getObject() is dereferenced with no check, so a record without its ExecutionCurrency
		// fails with a NullPointerException here.
		ExecutionCurrency object = historyLog.getObject();
		// Index check: EXCHANGE_EXECUTION_MICROSECONDS is entry 9 of getFields, and entry 9 here
		// is getExchangeExecutionMicroseconds passed to toDateFromInstant. CLEARING_DATE is entry
		// 32, the final one, and takes the converted clearing date.
		Object[] args = new Object[] {
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), 
			historyLog.getUserId(), historyLog.getEventType(),
			object.getId(), TimeUtil.toDateFromInstant(object.getCreated()), 
			TimeUtil.toDateFromInstant(object.getUpdated()),
			object.getExchangeExecutionId(), TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()), 
			TimeUtil.toDateFromInstant(object.getExchangeExecutionMicroseconds()),
			TimeUtil.toDateFromLocalDate(object.getTradingDate()), TimeUtil.toDateFromLocalDate(object.getSettlementDate()), 
			object.getSettlementCode(), 
			object.getSecurityId(),object.getSecuritySymbol(), object.getSecurityName(), 
			object.getCompanyId(), object.getPartyTradingClearingRegistryId(), object.getPartyTradingClearingRegistry(),
			object.getCounterPartyId(), object.getCounterPartyTradingClearingRegistryId(),
			object.getCounterPartyTradingClearingRegistry(), 
			object.getMarket(), object.getPrice(), object.getLots(), object.getSettlementAmount(), 
			object.getQuantity(), object.getSide(), object.getCurrencyCode(),
			object.getSettlementOrganization(), object.getCoverageStatus(), object.getSessionId(),
			TimeUtil.toDateFromLocalDate(object.getClearingDate()) 
		};
		return args;
	}

}
