/*
 * Maps ExecutionCurrency objects to and from EXECUTION_CURRENCY rows, backing the map
 * Map_ExecutionCurrency. getFields names twenty-nine columns. objectReader turns one ResultSet row
 * into an object by looking each column up by label. objectToField returns twenty-nine values in
 * the same positional order for writing. Timestamp columns become Instants, date columns become
 * LocalDates, and monetary and quantity columns become BigDecimals.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionCurrencyMapStore extends TemplateMapStore<ExecutionCurrency> {

    /**
     * Spring injects the JdbcTemplate here because the class is a component, and the constructor
     * hands it to the superclass.
     */
    public ExecutionCurrencyMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * The table name comes before the map name here, unlike the sibling stores. The order of
     * overrides has no effect.
     */
    @Override
    public String getTableName() {
        return "EXECUTION_CURRENCY";
    }

    @Override
    public String getMapName() {
        return "Map_ExecutionCurrency";
    }

    @Override
    public String[] getFields() {
        // Twenty-nine columns in a fixed order that objectToField repeats exactly. For example,
        // SECURITY_ID is tenth, PRICE is twentieth, and CLEARING_DATE is twenty-ninth in both
        // lists.
        return new String[]{
                "ID",
                "CREATED_AT",
                "UPDATED_AT",
                "EXCHANGE_EXECUTION_ID",
                "EXCHANGE_EXECUTION_TIME",
                "EXCHANGE_EXECUTION_MICROSECONDS",
                "TRADING_DATE",
                "SETTLEMENT_DATE",
                "SETTLEMENT_CODE",
                "SECURITY_ID",
                "SECURITY_SYMBOL",
                "SECURITY_NAME",
                "COMPANY_ID",
                "PARTY_TRADING_CLEARING_REGISTRY_ID",
                "PARTY_TRADING_CLEARING_REGISTRY",
                "COUNTER_PARTY_ID",
                "COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID",
                "COUNTER_PARTY_TRADING_CLEARING_REGISTRY",
                "MARKET",
                "PRICE",
                "LOTS",
                "SETTLEMENT_AMOUNT",
                "QUANTITY",
                "SIDE",
                "CURRENCY_CODE",
                "SETTLEMENT_ORGANIZATION",
                "COVERAGE_STATUS",
                "SESSION_ID",
                "CLEARING_DATE"
        };
    }

    @Override
    public ExecutionCurrency objectReader(ResultSet resultSet) throws SQLException {

        ExecutionCurrency executionCurrency = new ExecutionCurrency();
        // Every column is fetched by label, so this method keeps working if getFields is
        // reordered. Boxed types keep SQL NULL as null, so an unset COUNTER_PARTY_ID does not turn
        // into 0.
        executionCurrency.setId(resultSet.getObject("ID", Long.class));
        executionCurrency.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        executionCurrency.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        executionCurrency.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID", Long.class));
        // EXCHANGE_EXECUTION_MICROSECONDS goes through the same timestamp-to-Instant helper as
        // EXCHANGE_EXECUTION_TIME, so both fields hold Instants.
        executionCurrency.setExchangeExecutionTime(getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
        executionCurrency.setExchangeExecutionMicroseconds(getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_MICROSECONDS"));
        // Trading and settlement dates are read as LocalDates, so any time portion in those
        // columns is not carried into the object.
        executionCurrency.setTradingDate(getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        executionCurrency.setSettlementDate(getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        executionCurrency.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE", String.class));
        executionCurrency.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        executionCurrency.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
        executionCurrency.setSecurityName(resultSet.getObject("SECURITY_NAME", String.class));
        executionCurrency.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        // Each side of the trade has both a numeric registry id (Long) and a registry value
        // (String). The party and counterparty pairs are read the same way.
        executionCurrency.setPartyTradingClearingRegistryId(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY_ID", Long.class));
        executionCurrency.setPartyTradingClearingRegistry(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY", String.class));
        executionCurrency.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
        executionCurrency.setCounterPartyTradingClearingRegistryId(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID", Long.class));
        executionCurrency.setCounterPartyTradingClearingRegistry(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY", String.class));
        executionCurrency.setMarket(resultSet.getObject("MARKET", String.class));
        // PRICE, LOTS, SETTLEMENT_AMOUNT and QUANTITY all arrive as BigDecimal, including LOTS, so
        // no value passes through floating point.
        executionCurrency.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        executionCurrency.setLots(resultSet.getObject("LOTS", BigDecimal.class));
        executionCurrency.setSettlementAmount(resultSet.getObject("SETTLEMENT_AMOUNT", BigDecimal.class));
        executionCurrency.setQuantity(resultSet.getObject("QUANTITY", BigDecimal.class));
        // SIDE, CURRENCY_CODE, SETTLEMENT_ORGANIZATION and COVERAGE_STATUS are stored as plain
        // Strings. No enum mapping is done here.
        executionCurrency.setSide(resultSet.getObject("SIDE", String.class));
        executionCurrency.setCurrencyCode(resultSet.getObject("CURRENCY_CODE", String.class));
        executionCurrency.setSettlementOrganization(resultSet.getObject("SETTLEMENT_ORGANIZATION", String.class));
        executionCurrency.setCoverageStatus(resultSet.getObject("COVERAGE_STATUS", String.class));
        executionCurrency.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        executionCurrency.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));

        return executionCurrency;
    }

    @Override
    public Object[] objectToField(ExecutionCurrency object) {
        // Instants (created, updated, execution time and microseconds) and LocalDates (trading,
        // settlement and clearing dates) are converted with TimeUtil. The other twenty-two values
        // go in unchanged. Each sits at the index of its column in getFields, so adding a column
        // means inserting at the same position in both lists.
        Object[] args = new Object[]{
                object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()),
                TimeUtil.toDateFromInstant(object.getUpdated()),
                object.getExchangeExecutionId(),
                TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()),
                TimeUtil.toDateFromInstant(object.getExchangeExecutionMicroseconds()),
                TimeUtil.toDateFromLocalDate(object.getTradingDate()),
                TimeUtil.toDateFromLocalDate(object.getSettlementDate()),
                object.getSettlementCode(),
                object.getSecurityId(),
                object.getSecuritySymbol(),
                object.getSecurityName(),
                object.getCompanyId(),
                object.getPartyTradingClearingRegistryId(),
                object.getPartyTradingClearingRegistry(),
                object.getCounterPartyId(),
                object.getCounterPartyTradingClearingRegistryId(),
                object.getCounterPartyTradingClearingRegistry(),
                object.getMarket(),
                object.getPrice(),
                object.getLots(),
                object.getSettlementAmount(),
                object.getQuantity(),
                object.getSide(),
                object.getCurrencyCode(),
                object.getSettlementOrganization(),
                object.getCoverageStatus(),
                object.getSessionId(),
                TimeUtil.toDateFromLocalDate(object.getClearingDate())
        };

        return args;
    }
}
