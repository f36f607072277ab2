/*
 * Converts EXECUTION_DEPOSIT rows into ExecutionDeposit objects and back for the map named
 * Map_ExecutionDeposit, leaving the JDBC work to TemplateMapStore. Reading goes through
 * objectReader, which pulls each column out of a ResultSet by name. Writing goes through
 * objectToField, which flattens an object into a value array in the same order as the column names
 * from getFields. So getFields and objectToField must be changed together whenever a column is
 * added, removed or moved. Which keys are loaded is decided in loadAllKeys through the second-leg
 * settlement date.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ExecutionDepositMapStore extends TemplateMapStore<ExecutionDeposit> {

    /**
     * The JdbcTemplate goes straight to TemplateMapStore, and this class declares no fields of its
     * own.
     */
    public ExecutionDepositMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getTableName() {
        return "EXECUTION_DEPOSIT";
    }

    @Override
    public String getMapName() {
        return "Map_ExecutionDeposit";
    }

    /**
     * Unlike getFields, these are camelCase bean property names of ExecutionDeposit, not column
     * names. They are the two properties handed to the base class for indexing.
     */
    @Override
    public String[] getIndexingField() {
        return new String[]{"exchangeExecutionId","sessionId"};
    }

    /**
     * This order is the contract for objectToField: element i of its array carries the value for
     * column i. For example, ID is first, CREATED_AT is second and
     * COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID is the 34th and last.
     */
    @Override
    public String[] getFields() {
        return new String[]{"ID","CREATED_AT","UPDATED_AT","EXCHANGE_EXECUTION_ID","EXCHANGE_EXECUTION_TIME","TRADING_DATE","TRADING_CLEARING_REGISTRY_ID","PARTY_TRADING_CLEARING_REGISTRY","COUNTER_PARTY_TRADING_CLEARING_REGISTRY","MARKET","PRICE","LOTS","QUANTITY","FIRST_LEG_AMOUNT","SECOND_LEG_AMOUNT","INTEREST_AMOUNT","SIDE","SETTLEMENT_CURRENCY","COMPANY_ID","DURATION","FIRST_LEG_SETTLEMENT_DATE","SECOND_LEG_SETTLEMENT_DATE","FIRST_LEG_SETTLEMENT_CODE","SECOND_LEG_SETTLEMENT_CODE","SECURITY_FULL_NAME","SECURITY_SYMBOL","SECURITY_CODE","SECURITY_ID","CONTRACT","COUNTER_PARTY_ID","COVERAGE_STATUS","SESSION_ID","CLEARING_DATE","COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID"};
    }

    /**
     * Key selection is delegated to the base helper with SECOND_LEG_SETTLEMENT_DATE as the
     * deciding column. So whether a deposit is picked depends on when its second leg settles, not
     * on its trading, first-leg or clearing date. The true flag is passed through unchanged, and
     * its meaning lives in that helper.
     */
    @Override
    public Iterable<Long> loadAllKeys() {
        return defaultLoadAllKeysOnTodayByField("SECOND_LEG_SETTLEMENT_DATE",true);
    }

    /**
     * Each column is looked up by name, so the order of columns in the query result does not
     * matter here, unlike objectToField. Timestamp columns become Instant and date columns become
     * LocalDate through the base helpers. Every other column is fetched with getObject and the
     * target Java type.
     */
    @Override
    protected ExecutionDeposit objectReader(ResultSet resultSet) throws SQLException {
            ExecutionDeposit object = new ExecutionDeposit();
            object.setId(resultSet.getObject("ID",Long.class));
            object.setCreated(this.getInstantFromTimestamp(resultSet, "CREATED_AT"));
            object.setUpdated(this.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
            object.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID",Long.class));
            object.setExchangeExecutionTime(this.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
            object.setTradingDate(this.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
            object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID",Long.class));
            object.setPartyTradingClearingRegistry(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY",String.class));
            object.setCounterPartyTradingClearingRegistry(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY",String.class));
            object.setMarket(resultSet.getObject("MARKET",String.class));
            object.setPrice(resultSet.getObject("PRICE",BigDecimal.class));
            object.setLots(resultSet.getObject("LOTS",BigDecimal.class));
            object.setQuantity(resultSet.getObject("QUANTITY",BigDecimal.class));
            object.setFirstLegAmount(resultSet.getObject("FIRST_LEG_AMOUNT",BigDecimal.class));
            object.setSecondLegAmount(resultSet.getObject("SECOND_LEG_AMOUNT",BigDecimal.class));
            object.setInterestAmount(resultSet.getObject("INTEREST_AMOUNT",BigDecimal.class));
            object.setSide(resultSet.getObject("SIDE",String.class));
            object.setSettlementCurrency(resultSet.getObject("SETTLEMENT_CURRENCY",String.class));
            object.setCompanyId(resultSet.getObject("COMPANY_ID",Long.class));
            object.setDuration(resultSet.getObject("DURATION",Long.class));
            object.setFirstLegSettlementDate(this.getLocalDateFromSqlDate(resultSet, "FIRST_LEG_SETTLEMENT_DATE"));
            // The second-leg date read here is the same column that loadAllKeys uses to choose
            // keys.
            object.setSecondLegSettlementDate(this.getLocalDateFromSqlDate(resultSet, "SECOND_LEG_SETTLEMENT_DATE"));
            object.setFirstLegSettlementCode(resultSet.getObject("FIRST_LEG_SETTLEMENT_CODE",String.class));
            object.setSecondLegSettlementCode(resultSet.getObject("SECOND_LEG_SETTLEMENT_CODE",String.class));
            object.setSecurityFullName(resultSet.getObject("SECURITY_FULL_NAME",String.class));
            object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL",String.class));
            object.setSecurityCode(resultSet.getObject("SECURITY_CODE",String.class));
            object.setSecurityId(resultSet.getObject("SECURITY_ID",Long.class));
            object.setContract(resultSet.getObject("CONTRACT",String.class));
            object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID",Long.class));
            object.setCoverageStatus(resultSet.getObject("COVERAGE_STATUS",String.class));
            object.setSessionId(resultSet.getObject("SESSION_ID",Long.class));
            object.setClearingDate(this.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
            // This is the Long registry id, which is separate from the String
            // COUNTER_PARTY_TRADING_CLEARING_REGISTRY read above. The two must not be swapped when
            // editing.
            object.setCounterPartyTradingClearingRegistryId(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID",Long.class));
            return object;
    }

    /**
     * Builds the positional value array for getFields. The three Instant fields (created, updated,
     * exchange execution time) and the four LocalDate fields (trading, first-leg, second-leg and
     * clearing dates) are converted to Date through TimeUtil; everything else passes through as
     * read from the getter. For example, getSessionId sits at index 31, matching SESSION_ID, the
     * 32nd column.
     */
    @Override
    public Object[] objectToField(ExecutionDeposit object) {
        Object[] args = {object.getId(),TimeUtil.toDateFromInstant(object.getCreated()),TimeUtil.toDateFromInstant(object.getUpdated()),object.getExchangeExecutionId(),TimeUtil.toDateFromInstant(object.getExchangeExecutionTime()),TimeUtil.toDateFromLocalDate(object.getTradingDate()),object.getTradingClearingRegistryId(),object.getPartyTradingClearingRegistry(),object.getCounterPartyTradingClearingRegistry(),object.getMarket(),object.getPrice(),object.getLots(),object.getQuantity(),object.getFirstLegAmount(),object.getSecondLegAmount(),object.getInterestAmount(),object.getSide(),object.getSettlementCurrency(),object.getCompanyId(),object.getDuration(),TimeUtil.toDateFromLocalDate(object.getFirstLegSettlementDate()),TimeUtil.toDateFromLocalDate(object.getSecondLegSettlementDate()),object.getFirstLegSettlementCode(),object.getSecondLegSettlementCode(),object.getSecurityFullName(),object.getSecuritySymbol(),object.getSecurityCode(),object.getSecurityId(),object.getContract(),object.getCounterPartyId(),object.getCoverageStatus(),object.getSessionId(),TimeUtil.toDateFromLocalDate(object.getClearingDate()),object.getCounterPartyTradingClearingRegistryId()};
        return args;
    }
}
