/*
 * Converts EXECUTION_FOND rows into ExecutionFond objects and back for Map_ExecutionFond. It
 * follows the same TemplateMapStore pattern as the deposit store, but uses a single settlement
 * date, code and amount instead of two legs. objectReader rebuilds an object column by column from
 * a ResultSet, and objectToField produces values in exactly the order of getFields, so all three
 * must change in step. Keys are chosen through SETTLEMENT_DATE, and the indexing properties are
 * exchangeExecutionId and sessionId.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionFondMapStore extends TemplateMapStore<ExecutionFond> {

    /**
     * The JdbcTemplate is handed to TemplateMapStore, and this class declares no fields of its
     * own.
     */
    public ExecutionFondMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ExecutionFond";
    }

    @Override
    public String getTableName() {
        return "EXECUTION_FOND";
    }

    /**
     * The order differs from the deposit store; for example, CLEARING_DATE is fourth here. So the
     * two stores' value arrays cannot be built the same way. objectToField must follow this order:
     * SETTLEMENT_DATE, the 28th column, is paired with the 28th value, getSettlementDate.
     */
    @Override
    public String[] getFields() {
        return new String[]{"ID","CREATED_AT","UPDATED_AT","CLEARING_DATE","EXCHANGE_EXECUTION_ID","SIDE","MARKET","TRADING_DATE","SECURITY_SYMBOL","SECURITY_ID","INTEREST_AMOUNT","EXCHANGE_ORDER_ID","PRICE","SETTLEMENT_AMOUNT","LOTS","QUANTITY","EXCHANGE_EXECUTION_TIME","DURATION","TRADING_CLEARING_REGISTRY_ID","PARTY_TRADING_CLEARING_REGISTRY","COUNTER_PARTY_TRADING_CLEARING_REGISTRY","COMMENT","CLIENT_CODE_ID","SETTLEMENT_CODE","COMPANY_ID","COUNTER_PARTY_ID","SECURITY_FULL_NAME","SETTLEMENT_DATE","SETTLEMENT_CURRENCY","EXCHANGE_EXECUTION_MICROSECONDS","COVERAGE_STATUS","SESSION_ID","COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID"};
    }

    /**
     * These are ExecutionFond property names, not column names, and the same pair that the deposit
     * store uses.
     */
    @Override
    public String[] getIndexingField() {
        return new String[]{"exchangeExecutionId","sessionId"};
    }


    /**
     * SETTLEMENT_DATE, the only settlement date on this row, takes the role that
     * SECOND_LEG_SETTLEMENT_DATE plays for deposits. The true flag is passed to the base helper
     * unchanged.
     */
    @Override
    public Iterable<Long> loadAllKeys() {
        return defaultLoadAllKeysOnTodayByField("SETTLEMENT_DATE",true);
    }

    /**
     * Columns are read by name, so their position in the result does not matter. Date and
     * timestamp columns go through the base helpers, and the rest are fetched with getObject and
     * the target type.
     */
    @Override
    public ExecutionFond objectReader(ResultSet resultSet) throws SQLException {
        ExecutionFond object = new ExecutionFond();
        object.setId(resultSet.getObject("ID",Long.class));
        object.setCreated(this.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(this.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setClearingDate(this.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        object.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID",Long.class));
        object.setSide(resultSet.getObject("SIDE",String.class));
        object.setMarket(resultSet.getObject("MARKET",String.class));
        object.setTradingDate(this.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL",String.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID",Long.class));
        object.setInterestAmount(resultSet.getObject("INTEREST_AMOUNT",BigDecimal.class));
        object.setExchangeOrderId(resultSet.getObject("EXCHANGE_ORDER_ID",Long.class));
        object.setPrice(resultSet.getObject("PRICE",BigDecimal.class));
        object.setSettlementAmount(resultSet.getObject("SETTLEMENT_AMOUNT",BigDecimal.class));
        object.setLots(resultSet.getObject("LOTS",BigDecimal.class));
        object.setQuantity(resultSet.getObject("QUANTITY",BigDecimal.class));
        object.setExchangeExecutionTime(this.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
        object.setDuration(resultSet.getObject("DURATION",Long.class));
        object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID",Long.class));
        object.setPartyTradingClearingRegistry(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY",String.class));
        object.setCounterPartyTradingClearingRegistry(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY",String.class));
        object.setComment(resultSet.getObject("COMMENT",String.class));
        object.setClientCodeId(resultSet.getObject("CLIENT_CODE_ID",Long.class));
        object.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE",String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID",Long.class));
        object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID",Long.class));
        object.setSecurityFullName(resultSet.getObject("SECURITY_FULL_NAME",String.class));
        object.setSettlementDate(this.getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        object.setSettlementCurrency(resultSet.getObject("SETTLEMENT_CURRENCY",String.class));
        // EXCHANGE_EXECUTION_MICROSECONDS is read as a timestamp, not as a number, so it arrives
        // as an Instant just like EXCHANGE_EXECUTION_TIME. objectToField turns it back into a Date
        // with toDateFromInstant.
        object.setExchangeExecutionMicroseconds(this.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_MICROSECONDS"));
        object.setCoverageStatus(resultSet.getObject("COVERAGE_STATUS",String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID",Long.class));
        object.setCounterPartyTradingClearingRegistryId(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID",Long.class));
        return object;
    }

    /**
     * Four Instant fields (created, updated, execution time and the microseconds timestamp) and
     * three LocalDate fields (clearing, trading and settlement dates) are converted through
     * TimeUtil. The remaining 26 values pass straight through in getFields order.
     */
    @Override
    public Object[] objectToField(ExecutionFond object) {
        Object[] args = {object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated()),TimeUtil.toDateFromLocalDate(object.getClearingDate()),object.getExchangeExecutionId(),object.getSide(),object.getMarket(),TimeUtil.toDateFromLocalDate(object.getTradingDate()),object.getSecuritySymbol(),object.getSecurityId(),object.getInterestAmount(),object.getExchangeOrderId(),object.getPrice(),object.getSettlementAmount(),object.getLots(),object.getQuantity(),TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()),object.getDuration(),object.getTradingClearingRegistryId(),object.getPartyTradingClearingRegistry(),object.getCounterPartyTradingClearingRegistry(),object.getComment(),object.getClientCodeId(),object.getSettlementCode(),object.getCompanyId(),object.getCounterPartyId(),object.getSecurityFullName(),TimeUtil.toDateFromLocalDate(object.getSettlementDate()),object.getSettlementCurrency(),TimeUtil.toDateFromInstant(object.getExchangeExecutionMicroseconds()),object.getCoverageStatus(),object.getSessionId(),object.getCounterPartyTradingClearingRegistryId()};
        return args;
    }
}
