/*
 * Loads cleared registry rows for one settlement period from the REGISTRY table and adds display
 * names for each row's status and session type. sqlQuery supplies the statement text and fromRS
 * turns one result row into a Registry. The overriding loadObjects takes the list from the base
 * loader and then runs two dictionary queries in turn, one for the distinct status codes and one
 * for the distinct session types. mappingField then writes the matching name onto every registry,
 * or the raw code when no name is found.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.reports.ReportUtils;
import ru.tordenor.clearing.registry.reports.bean.AbstractDictionary;
import ru.tordenor.clearing.registry.reports.bean.Registry;
import ru.tordenor.clearing.registry.reports.bean.RegistryStatus;
import ru.tordenor.clearing.registry.reports.bean.RegistryStatusDictionary;
import ru.tordenor.clearing.registry.reports.bean.SessionTypeDictionary;
import ru.tordenor.clearing.registry.reports.loaders.helpers.ADictionaryRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.RegistryCodeSqlBuilder;
import ru.tordenor.clearing.registry.reports.loaders.helpers.RegistryTradingParams;

/**
 * Загрузчик объектов Registry из БД
 */
@Component
public class RegistryLoader extends IDBLoader<Registry> {

    /**
     * Only the period is taken from the properties. The JDBC template goes to the base class, and
     * this class reaches it later as clearingJdbc for the dictionary queries.
     */
    protected RegistryLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties.getPeriod(), clearingJdbc);
    }

    @Override
    public List<Registry> loadObjects() {
        List<Registry> result = super.loadObjects();

        // An empty result skips both dictionary queries. The method logs a warning and returns a
        // new empty list instead of the base list.
        if (result.isEmpty()) {
            this.log.warn("Registries not found.");
            return new ArrayList<>();
        } else {
            // Выполнить маппинг наименований статусов регистра
            // Собираем коды имеющихся статусов регистров в используемых объектах Registry
            Set<String> registryStatuses = result.stream().map(Registry::getRegistryStatus).collect(Collectors.toSet());

            // Загружаем справочник статусов регистров по полученным кодам статусов (для получения наименований статусов)
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            // NamedParameterJdbcTemplate expands a collection parameter into one placeholder per
            // element, so the set of distinct codes becomes the IN list. The set holds at least
            // one code, because the result is non-empty.
            parameterSource.addValue("expectedStatuses", registryStatuses);
            // Only codes present in the loaded registries are fetched. The dictionary may lack
            // some of them, and mappingField then falls back to the code itself.
            List<RegistryStatusDictionary> registryStatusDictionaries = this.clearingJdbc.query(
                    "select CODE, NAME from registry_status_dictionary where CODE in (:expectedStatuses)",
                    parameterSource,
                    ADictionaryRowMapper.forRegistryStatusDictionary());

            // Выполняем вычисление и запись справочника наименований статусов регистра
            mappingField(result, registryStatusDictionaries, Registry::getRegistryStatus, Registry::setRegistryStatus_dictionary);

            // Выполнить маппинг наименований типов сессии
            // Собираем коды имеющихся типов сессий в используемых объектах Registry
            Set<String> sessionTypes = result.stream().map(Registry::getSessionType).collect(Collectors.toSet());

            // Загружаем справочник типов сессий по полученным кодам типов (для получения наименований типов)
            MapSqlParameterSource parameterSource1 = new MapSqlParameterSource();
            // The session-type query has its own parameter source and name but is expanded into
            // its IN list in the same way as the status query.
            parameterSource1.addValue("sessionTypes", sessionTypes);
            List<SessionTypeDictionary> sessionTypeDictionaries = this.clearingJdbc.query(
                    "select CODE, NAME from session_type_dictionary where CODE in (:sessionTypes)",
                    parameterSource1,
                    ADictionaryRowMapper.forSessionTypeDictionary());

            // Выполняем вычисление и запись справочника наименований типов сессии
            mappingField(result, sessionTypeDictionaries, Registry::getSessionType, Registry::setSessionType_dictionary);
        }

        // The same Registry instances from the base load are returned, now carrying both
        // dictionary fields.
        return result;
    }

    /**
     * Generic over the dictionary type, so one routine serves both dictionaries: getter reads the
     * code from a registry and setter stores the resolved text. Example: with dictionary rows (X1,
     * Name1) and (X2, Name2), a registry with code X1 gets Name1, while one with code X9, which
     * has no row, gets X9. The setter is called once for every registry in inRows.
     */
    private <D extends AbstractDictionary> void mappingField(Collection<Registry> inRows,
                                                             List<D> dictionaryLst,
                                                             Function<Registry, String> getter,
                                                             BiConsumer<Registry, String> setter) {
        // groupingBy keeps rows in query order, so if two dictionary rows share a code, the first
        // one wins. A dictionary row with a null code would make groupingBy throw
        // NullPointerException.
        Map<String, List<D>> registryStatusDictionariesByCode = dictionaryLst.stream()
                .collect(Collectors.groupingBy(AbstractDictionary::getCode));

        for (Registry registry : inRows) {
            // Получаем используемое значение кода поля
            String key = getter.apply(registry);

            // Пытаемся найти связанный с кодом наименование
            List<D> regStatuses = registryStatusDictionariesByCode.get(key);

            // The fallback means the dictionary field is set for every registry. A null code finds
            // nothing in the map and stays null.
            String value = key;
            if (regStatuses != null && !regStatuses.isEmpty()) {
                // Only the first grouped entry is used. groupingBy never creates empty groups, so
                // the isEmpty check only guards.
                value = regStatuses.iterator().next().getName();
            }

            setter.accept(registry, value);
        }
    }

    @Override
    protected String sqlQuery() {
        // Each of the two parameter sets, OM_T and OS_T, becomes one parenthesised group of column
        // tests, and the groups are joined with or.
        RegistryCodeSqlBuilder registryCodeSqlBuilder = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.OM_T, RegistryTradingParams.OS_T);

        // SETTLEMENT_DATE uses a half-open range, so a row dated exactly at :endDate is excluded;
        // :startDate and :endDate are not bound in this class. formatted applies only to the last
        // literal, because a method call binds tighter than +, so that literal must hold both %s
        // markers. The registry-code conditions and the status key go into the SQL text as
        // literals, not as bound parameters.
        return "select * from REGISTRY " +
                "where SETTLEMENT_DATE >= :startDate and SETTLEMENT_DATE < :endDate and " +
                "(%s) and REGISTRY_STATUS='%s'".formatted(registryCodeSqlBuilder.buildSql(), RegistryStatus.CLRD.getKey());
    }

    @Override
    protected Class<Registry> getDBObjectClass() {
        // Returns the concrete class matching the IDBLoader type parameter.
        return Registry.class;
    }

    @Override
    protected Registry fromRS(ResultSet resultSet) throws SQLException {
        // Columns are read by name, so the column order from select * does not matter. getObject
        // with Long or BigDecimal gives null for SQL NULL instead of 0.
        Registry object = new Registry();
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
        // This holds the raw status code; loadObjects later derives registryStatus_dictionary from
        // it.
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
        // This holds the raw session type code, from which loadObjects later derives
        // sessionType_dictionary.
        object.setSessionType(resultSet.getObject("SESSION_TYPE", String.class));
        object.setPaymentId(resultSet.getObject("PAYMENT_ID", Long.class));
        object.setId(resultSet.getObject("ID", Long.class));
        // The CREATED_AT and UPDATED_AT timestamps become the created and updated Instants through
        // ReportUtils.
        object.setCreated(ReportUtils.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(ReportUtils.getInstantFromTimestamp(resultSet, "UPDATED_AT"));

        return object;
    }

}
