/*
 * Stores registry history events in REGISTRY_HISTORY for the cache map Map_RegistryHistory and,
 * unlike the other history stores here, also reads them back itself. load(Long) wraps a single id
 * in a list and goes through load(Collection), which runs one IN query and maps each row with
 * objectReader. loadAll splits large key sets into chunks of 1000 for that same query. Writing
 * goes the other way through objectToField, and objectReader reads by the column names from
 * getFields, so all three must change together.
 */
package ru.tordenor.clearing.imdg.businessevent;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.RegistryHistory;
import ru.tordenor.clearing.imdg.base.TemplateEventMapStore;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class RegistryHistoryMapStore extends TemplateEventMapStore<RegistryHistory> {

    public RegistryHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getTableName() {
        return "REGISTRY_HISTORY";
    }

    @Override
    public String getMapName() {
        return "Map_RegistryHistory";
    }

    @Override
    public String[] getFields() {
        // There are 51 columns, in the order objectToField fills its array: four for the event
        // envelope, then the registry id and its created and updated times, then the Registry
        // payload. objectReader reads the same names, so a rename here must also be made there.
        return new String[]{"ID", "EVENT_TIME", "EVENT_USER_ID", "EVENT_TYPE", "REGISTRY_ID", "CREATED_AT",
                "UPDATED_AT", "COMPANY_ID", "TRADING_CODE", "CLEARING_CODE", "SHORT_NAME",
                "FULL_NAME", "ACCOUNT_ID", "ACCOUNT_TYPE", "ACCOUNT", "REGISTRY_DESIGNATION",
                "REGISTRY_INSTRUMENT_TYPE", "REGISTRY_CAPACITY", "REGISTRY_UNIT", "REGISTRY_CODE",
                "TRADING_CLEARING_REGISTRY_ID",
                "TRADING_CLEARING_REGISTRY", "REGISTRY_STATUS", "SECURITY_ID",
                "SECURITY_SYMBOL", "BALANCE", "OPEN_BALANCE", "CLOSE_BALANCE",
                "CREDIT", "DEBIT", "SETTLED_CREDIT", "SETTLED_DEBIT", "CHECK_BALANCE",
                "DIFF_BALANCE", "PLAN_BALANCE", "BALANCE_DIMENSION",
                "SETTLEMENT_DATE", "SETTLEMENT_CODE", "TRADING_DATE",
                "CLEARING_DATE", "REFUND_DATE", "VALUE_DATE", "PRICE",
                "CONTRACT", "COUNTER_PARTY_ID", "COMMENT", "PARENT_ID",
                "GROUP_ID", "SESSION_ID", "SESSION_TYPE", "PAYMENT_ID"};
    }

    @Override
    public Iterable<Long> loadAllKeys() {
        // Keys are loaded through the base helper, which is given EVENT_TIME as the column to
        // select by and true as its flag.
        return defaultLoadAllKeysOnTodayByField("EVENT_TIME", true);
    }

    @Override
    public RegistryHistory load(final Long id) {
        // Ids that the base class rejects return null at once, without touching the database.
        if (!isLoadable(id)) {
            return null;
        }
        List<Long> list = Collections.singletonList(id);
        Collection<RegistryHistory> rows;
        // A first failure of any kind, Throwable included, triggers exactly one repeat of the same
        // query; if the repeat also fails, its exception leaves this method.
        try {
            rows = load(list);
        } catch (Throwable ex) {
            // retry once on failure
            rows = load(list);
        }

        // singleResult yields null for no rows and throws if the id matched more than one row, so
        // a missing id comes back as null.
        RegistryHistory obj = DataAccessUtils.singleResult(rows);
        // The loaded row is checked again by isLoadable, so a row that exists but fails the base
        // class's object check is reported as null, as if it were absent.
        if (obj != null && isLoadable(obj)) {
            return obj;
        }
        return null;
    }

    /**
     * Ids with no matching row are simply missing from the returned map, and an empty key
     * collection returns an empty map without running any query.
     */
    @Override
    public Map<Long, RegistryHistory> loadAll(Collection<Long> keys) {
        log.debug("loadAll from " + getTableName() + " " + keys.size() + " keys");
        Map<Long, RegistryHistory> result = new HashMap<>();
        long start = System.currentTimeMillis();

        // The buffer is reused for every chunk: it is filled to at most 1000 ids, queried, then
        // cleared.
        List<Long> keysSubList = new ArrayList<>(1000);
        for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); ) {
            Long key = iterator.next();
            keysSubList.add(key);
            // A chunk is sent when it reaches 1000 ids or when the last key has been added, so
            // 2500 keys give three queries of 1000, 1000 and 500 ids.
            if (keysSubList.size() == 1000 || !iterator.hasNext()) {
                Collection<RegistryHistory> rows = load(keysSubList);
                for (RegistryHistory row : rows) {
                    // Results are keyed by the id read from the row, so repeated input keys
                    // collapse into one entry.
                    result.put(row.getId(), row);
                }
                // Clearing here keeps each query limited to its own chunk; without it, ids would
                // pile up and be queried again.
                keysSubList.clear();
            }
        }

        log.debug("loadAll from " + getTableName() + " " + keys.size() + " keys done in " + (System.currentTimeMillis() - start) + "ms");
        return result;
    }

    @Override
    public Collection<RegistryHistory> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        // NamedParameterJdbcTemplate expands the :ids collection into one placeholder per id, so a
        // chunk of 1000 ids becomes an IN clause with 1000 bind values; each returned row is built
        // by objectReader.
        return namedParameterJdbcTemplate.query("select * from " + getTableName() + " where id in (:ids)", paramMap, (resultSet, i) -> objectReader(resultSet));
    }

    /**
     * Builds a RegistryHistory and its nested Registry from the current row by column name.
     * getObject with a target class returns null for SQL NULL, so absent ids and amounts stay null
     * rather than becoming 0.
     */
    protected RegistryHistory objectReader(ResultSet resultSet) throws SQLException {
        RegistryHistory registryHistory = new RegistryHistory();
        Registry object = new Registry();
        // The first four columns fill the event envelope; the rest, from CREATED_AT on, fill the
        // Registry snapshot.
        registryHistory.setId(resultSet.getObject("ID", Long.class));
        registryHistory.setEventTime(getInstantFromTimestamp(resultSet, "EVENT_TIME"));
        registryHistory.setUserId(resultSet.getObject("EVENT_USER_ID", Long.class));
        registryHistory.setEventType(resultSet.getObject("EVENT_TYPE", String.class));
        // Timestamps become Instants and SQL dates become LocalDates through base helpers, the
        // reverse of the TimeUtil conversions in objectToField.
        object.setCreated(getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(getInstantFromTimestamp(resultSet, "UPDATED_AT"));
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
        object.setSettlementDate(getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        object.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE", String.class));
        object.setTradingDate(getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setClearingDate(getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        object.setRefundDate(getLocalDateFromSqlDate(resultSet, "REFUND_DATE"));
        object.setValueDate(getLocalDateFromSqlDate(resultSet, "VALUE_DATE"));
        object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        object.setContract(resultSet.getObject("CONTRACT", String.class));
        object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
        object.setComment(resultSet.getObject("COMMENT", String.class));
        object.setParentId(resultSet.getObject("PARENT_ID", Long.class));
        object.setGroupId(resultSet.getObject("GROUP_ID", Long.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
        object.setPaymentId(resultSet.getObject("PAYMENT_ID", Long.class));
        registryHistory.setObject(object);
        return registryHistory;
    }

    @Override
    public Object[] objectToField(RegistryHistory historyLog) {
        Registry object = historyLog.getObject();
        // The values follow getFields position by position, 51 in all; instants and local dates
        // are turned into Dates by TimeUtil, and amounts stay BigDecimal.
        Object[] args = new Object[]{historyLog.getId(), TimeUtil.toDateFromInstant(historyLog.getEventTime()),
                historyLog.getUserId(), historyLog.getEventType(), object.getId(),
                TimeUtil.toDateFromInstant(object.getCreated()), TimeUtil.toDateFromInstant(object.getUpdated()), object.getCompanyId(), object.getTradingCode(),
                object.getClearingCode(), object.getShortName(), object.getFullName(), object.getAccountId(), object.getAccountType(),
                object.getAccount(), object.getRegistryDesignation(), object.getRegistryInstrumentType(), object.getRegistryCapacity(), object.getRegistryUnit(),
                object.getRegistryCode(), object.getTradingClearingRegistryId(), object.getTradingClearingRegistry(), object.getRegistryStatus(),
                object.getSecurityId(), object.getSecuritySymbol(), object.getBalance(), object.getOpenBalance(),
                object.getCloseBalance(), object.getCredit(), object.getDebit(), object.getSettledCredit(), object.getSettledDebit(),
                object.getCheckBalance(), object.getDiffBalance(), object.getPlanBalance(), object.getBalanceDimension(),
                TimeUtil.toDateFromLocalDate(object.getSettlementDate()), object.getSettlementCode(), TimeUtil.toDateFromLocalDate(object.getTradingDate()), TimeUtil.toDateFromLocalDate(object.getClearingDate()),
                TimeUtil.toDateFromLocalDate(object.getRefundDate()), TimeUtil.toDateFromLocalDate(object.getValueDate()), object.getPrice(), object.getContract(),
                object.getCounterPartyId(), object.getComment(), object.getParentId(), object.getGroupId(),
                object.getSessionId(), object.getSessionType(), object.getPaymentId()};
        return args;
    }
}
