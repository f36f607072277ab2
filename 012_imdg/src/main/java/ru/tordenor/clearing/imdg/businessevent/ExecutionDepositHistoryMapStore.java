/*
 * Maps deposit execution history events onto the 38 columns of EXECUTION_DEPOSIT_HISTORY, as a
 * Spring bean built on TemplateEventMapStore. The column list and the value array are read as a
 * pair and matched by position, so their lengths and order must stay equal. The history record
 * provides the id, time, user and type. The wrapped ExecutionDeposit provides everything else,
 * including first and second leg amounts, dates and codes.
 */
package ru.tordenor.clearing.imdg.businessevent;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionDepositHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionDepositHistoryMapStore extends TemplateEventMapStore<ExecutionDepositHistory> {

	public ExecutionDepositHistoryMapStore(JdbcTemplate jdbcTemplate) {
		super(jdbcTemplate);
	}

	@Override
	public String getMapName() {
		return "Map_ExecutionDepositHistory";
	}

	@Override
	public String getTableName() {
		return "EXECUTION_DEPOSIT_HISTORY";
	}

	@Override
	public String[] getFields() {
		// This table has no EXCHANGE_EXECUTION_MICROSECONDS column, and
		// COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID comes last, after CLEARING_DATE, rather than
		// beside the other registry columns.
		return new String[] {
			"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE",
			"EXECUTION_DEPOSIT_ID", "CREATED_AT", "UPDATED_AT",
			"EXCHANGE_EXECUTION_ID", "EXCHANGE_EXECUTION_TIME", 
			"TRADING_DATE", "TRADING_CLEARING_REGISTRY_ID","PARTY_TRADING_CLEARING_REGISTRY", 
			"COUNTER_PARTY_TRADING_CLEARING_REGISTRY", "MARKET",
			"PRICE", "LOTS", "QUANTITY", "FIRST_LEG_AMOUNT", "SECOND_LEG_AMOUNT", 
			"INTEREST_AMOUNT", "SIDE", "SETTLEMENT_CURRENCY", "COMPANY_ID", "DURATION",
			"FIRST_LEG_SETTLEMENT_DATE", "SECOND_LEG_SETTLEMENT_DATE", 
			"FIRST_LEG_SETTLEMENT_CODE", "SECOND_LEG_SETTLEMENT_CODE",
			"SECURITY_FULL_NAME", "SECURITY_SYMBOL", "SECURITY_CODE", "SECURITY_ID",
			"CONTRACT", "COUNTER_PARTY_ID", "COVERAGE_STATUS", "SESSION_ID", 
			"CLEARING_DATE", "COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID" 
		};
	}

	@Override
	public Object[] objectToField(ExecutionDepositHistory historyLog) {
		// The ExecutionDeposit must be present, since every getter below is called on it directly.
		ExecutionDeposit object = historyLog.getObject();
		// Example of the positional pairing: index 17 is FIRST_LEG_AMOUNT and index 18 is
		// SECOND_LEG_AMOUNT, filled by getFirstLegAmount and then getSecondLegAmount. Indices 24
		// and 25 hold the two leg settlement dates, each converted with toDateFromLocalDate. The
		// last value, index 37, is the counterparty registry id.
		Object[] args = new Object[] {
			historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()), 
			historyLog.getUserId(), historyLog.getEventType(),
			object.getId(), TimeUtil.toDateFromInstant(object.getCreated()), 
			TimeUtil.toDateFromInstant(object.getUpdated()),
			object.getExchangeExecutionId(), TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()), 
			TimeUtil.toDateFromLocalDate(object.getTradingDate()), object.getTradingClearingRegistryId(),
			object.getPartyTradingClearingRegistry(), 
			object.getCounterPartyTradingClearingRegistry(), 
			object.getMarket(), object.getPrice(), object.getLots(), object.getQuantity(), 
			object.getFirstLegAmount(), object.getSecondLegAmount(), object.getInterestAmount(),
			object.getSide(), object.getSettlementCurrency(), object.getCompanyId(),
			object.getDuration(), 
			TimeUtil.toDateFromLocalDate(object.getFirstLegSettlementDate()), 
			TimeUtil.toDateFromLocalDate(object.getSecondLegSettlementDate()),
			object.getFirstLegSettlementCode(), object.getSecondLegSettlementCode(),
			object.getSecurityFullName(), object.getSecuritySymbol(), object.getSecurityCode(),
			object.getSecurityId(),	object.getContract(), object.getCounterPartyId(), 
			object.getCoverageStatus(), object.getSessionId(), 
			TimeUtil.toDateFromLocalDate(object.getClearingDate()), 
			object.getCounterPartyTradingClearingRegistryId() 
		};
		return args;
	}

}
