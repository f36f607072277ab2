/*
 * Reads REGISTRY_HISTORY rows whose event time falls in the configured period. Each row becomes a
 * RegistryHistory holding the event metadata plus a Registry snapshot of the record at that event.
 * The period is handed to the base loader, sqlQuery supplies SQL with :startDate and :endDate
 * placeholders, and fromRS maps one row at a time. Unlike the payment instruction loaders, no
 * further lookups or enrichment happen here.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.reports.ReportUtils;
import ru.tordenor.clearing.registry.reports.bean.Registry;
import ru.tordenor.clearing.registry.reports.bean.RegistryHistory;

@Component
public abstract class RegistryHistoryLoader extends IDBLoader<RegistryHistory> {

    /**
     * Only the period from the properties reaches the base class.
     */
    protected RegistryHistoryLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties.getPeriod(), clearingJdbc);
    }

    @Override
    protected RegistryHistory fromRS(ResultSet resultSet) throws SQLException {
        RegistryHistory historyObject = new RegistryHistory();
        Registry object = new Registry();
        // ID is the history row's own key, while the registry's key comes from REGISTRY_ID below.
        // Swapping them would attach an event to the wrong registry entry.
        historyObject.setId(resultSet.getObject("ID", Long.class));
        historyObject.setEventTime(ReportUtils.getInstantFromTimestamp(resultSet, "EVENT_TIME"));
        // EVENT_USER_ID is stored as userId on the history object, not on the Registry.
        historyObject.setUserId(resultSet.getObject("EVENT_USER_ID", Long.class));
        historyObject.setEventType(resultSet.getObject("EVENT_TYPE", String.class));
        // CREATED_AT and UPDATED_AT belong to the snapshot, while EVENT_TIME above is the time of
        // the event itself.
        object.setCreated(ReportUtils.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(ReportUtils.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        // REGISTRY_ID identifies which registry record this history row describes. Many history
        // rows can share it, one per event.
        object.setId(resultSet.getObject("REGISTRY_ID", Long.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setTradingCode(resultSet.getObject("TRADING_CODE", String.class));
        object.setClearingCode(resultSet.getObject("CLEARING_CODE", String.class));
        object.setShortName(resultSet.getObject("SHORT_NAME", String.class));
        object.setFullName(resultSet.getObject("FULL_NAME", String.class));
        object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
        object.setAccountType(resultSet.getObject("ACCOUNT_TYPE", String.class));
        object.setAccount(resultSet.getObject("ACCOUNT", String.class));
        object.setRegistryDesignation(resultSet.getObject("REGISTRY_DESIGNATION", String.class));
        object.setRegistryInstrumentType(resultSet.getObject("REGISTRY_INSTRUMENT_TYPE", String.class));
        object.setRegistryCapacity(resultSet.getObject("REGISTRY_CAPACITY", String.class));
        object.setRegistryUnit(resultSet.getObject("REGISTRY_UNIT", String.class));
        object.setRegistryCode(resultSet.getObject("REGISTRY_CODE", String.class));
        object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID", Long.class));
        object.setTradingClearingRegistry(resultSet.getObject("TRADING_CLEARING_REGISTRY", String.class));
        object.setRegistryStatus(resultSet.getObject("REGISTRY_STATUS", String.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
        // Balance and amount columns are read as BigDecimal wrappers, so a SQL NULL stays null
        // instead of becoming zero.
        object.setBalance(resultSet.getObject("BALANCE", BigDecimal.class));
        object.setOpenBalance(resultSet.getObject("OPEN_BALANCE", BigDecimal.class));
        object.setCloseBalance(resultSet.getObject("CLOSE_BALANCE", BigDecimal.class));
        object.setCredit(resultSet.getObject("CREDIT", BigDecimal.class));
        object.setDebit(resultSet.getObject("DEBIT", BigDecimal.class));
        object.setSettledCredit(resultSet.getObject("SETTLED_CREDIT", BigDecimal.class));
        object.setSettledDebit(resultSet.getObject("SETTLED_DEBIT", BigDecimal.class));
        object.setCheckBalance(resultSet.getObject("CHECK_BALANCE", BigDecimal.class));
        object.setDiffBalance(resultSet.getObject("DIFF_BALANCE", BigDecimal.class));
        object.setPlanBalance(resultSet.getObject("PLAN_BALANCE", BigDecimal.class));
        object.setBalanceDimension(resultSet.getObject("BALANCE_DIMENSION", String.class));
        // Date-only columns go through getLocalDateFromSqlDate, and timestamp columns go through
        // getInstantFromTimestamp.
        object.setSettlementDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        object.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE", String.class));
        object.setTradingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setClearingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        object.setRefundDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "REFUND_DATE"));
        object.setValueDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "VALUE_DATE"));
        object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        object.setContract(resultSet.getObject("CONTRACT", String.class));
        object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
        object.setComment(resultSet.getObject("COMMENT", String.class));
        object.setParentId(resultSet.getObject("PARENT_ID", Long.class));
        object.setGroupId(resultSet.getObject("GROUP_ID", Long.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
        object.setPaymentId(resultSet.getObject("PAYMENT_ID", Long.class));
        // Without this call the history object would be returned with no registry snapshot.
        historyObject.setObject(object);
        return historyObject;
    }

    @Override
    protected String sqlQuery() {
        // The filter is on EVENT_TIME and is half-open, so an event at exactly endDate is excluded
        // and belongs to the next window.
        return "select * from REGISTRY_HISTORY where EVENT_TIME >= :startDate and EVENT_TIME < :endDate";
    }

    @Override
    protected Class<RegistryHistory> getDBObjectClass() {
        // Element type token returned to the base loader.
        return RegistryHistory.class;
    }
}
