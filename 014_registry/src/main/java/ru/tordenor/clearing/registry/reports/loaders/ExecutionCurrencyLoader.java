/*
 * Loads currency executions cleared within a period and fills in buyer and seller names, clearing
 * codes, trading clearing registry codes and a readable status. The executions come from the
 * inherited loading; loadObjects then batches lookups against TRADING_CLEARING_REGISTRY,
 * COMPANY_SYMBOLS, COMPANY and ALLOWED_DICTIONARY and turns each result into a map keyed by ID or
 * code. A final pass uses each execution's side to decide whether its own company or the
 * counterparty is the buyer, and reads every value from those maps. Any failure is logged and
 * rethrown unchecked.
 */
package ru.tordenor.clearing.registry.reports.loaders;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.reports.ReportUtils;
import ru.tordenor.clearing.registry.reports.bean.AbstractDictionary;
import ru.tordenor.clearing.registry.reports.bean.AllowedDictionary;
import ru.tordenor.clearing.registry.reports.bean.Company;
import ru.tordenor.clearing.registry.reports.bean.CompanySymbol;
import ru.tordenor.clearing.registry.reports.bean.CompanySymbols;
import ru.tordenor.clearing.registry.reports.bean.ExecutionCommon;
import ru.tordenor.clearing.registry.reports.bean.ExecutionCurrency;
import ru.tordenor.clearing.registry.reports.bean.MoneyFlowSide;
import ru.tordenor.clearing.registry.reports.bean.Side;
import ru.tordenor.clearing.registry.reports.bean.TradingClearingRegistry;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AllowedDictionaryRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanyRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanySymbolsRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.TradingClearingRegistryRowMapper;

@Component
public class ExecutionCurrencyLoader extends IDBLoader<ExecutionCurrency> {

    /**
     * Only the reporting period is taken from the properties; the :startDate and :endDate
     * parameters are not bound in this class.
     */
    public ExecutionCurrencyLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties.getPeriod(), clearingJdbc);
    }

    @Override
    public String sqlQuery() {
        // The range is half-open on CLEARING_DATE, so a row dated exactly on endDate falls outside
        // this period.
        return "select * from EXECUTION_CURRENCY where CLEARING_DATE >= :startDate and CLEARING_DATE < :endDate";
    }

    @Override
    protected Class<ExecutionCurrency> getDBObjectClass() {
        return ExecutionCurrency.class;
    }

    @Override
    public List<ExecutionCurrency> loadObjects() {
        // The parent load and every query sit inside the try block, so any exception reaches the
        // single log-and-rethrow at the end.
        try {
            var executionCurrencys = super.loadObjects();

            // An empty load returns a new empty list before any lookup, so none of the IN
            // parameters below is built from zero executions.
            if (executionCurrencys.isEmpty()) {
                log.warn("ExecutionCurrency not found.");
                return new ArrayList<>();
            }

            // Stays empty when no registry ID needs resolving; lookups by ID then find nothing and
            // return null.
            Map<Long, TradingClearingRegistry> tradingClearingRegistryById = new HashMap<>();

            // Registry IDs are collected only for sides whose code string is missing, because
            // getTCRCodeFromValueOrById prefers the string; for example, an execution with a party
            // code present and a null counterparty code adds only its counterparty registry ID.
            var tkrIds = executionCurrencys.stream()
                    .filter(eDep -> eDep.getPartyTradingClearingRegistry() == null)
                    .map(ExecutionCommon::getTradingClearingRegistryId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());

            // Both sides feed one set, so a single query serves the party and counterparty
            // lookups, and an ID used on both sides is fetched once.
            tkrIds.addAll(executionCurrencys.stream()
                    .filter(eDep -> eDep.getCounterPartyTradingClearingRegistry() == null)
                    .map(ExecutionCommon::getCounterPartyTradingClearingRegistryId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet()));

            // If every execution already carries both registry codes, the query is skipped
            // entirely.
            if (!tkrIds.isEmpty()) {
                var parameterSource = new MapSqlParameterSource();
                parameterSource.addValue("ids", tkrIds);

                List<TradingClearingRegistry> tradingClearingRegistries =
                        clearingJdbc.query("select ID, CODE from TRADING_CLEARING_REGISTRY where ID in (:ids)",
                                parameterSource, new TradingClearingRegistryRowMapper());

                for (TradingClearingRegistry tkr : tradingClearingRegistries) {
                    tradingClearingRegistryById.put(tkr.getId(), tkr);
                }
            }

            Set<Long> companyIds = executionCurrencys.stream()
                    .map(ExecutionCommon::getCompanyId)
                    .collect(Collectors.toSet());

            var parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("ids", companyIds);
            // Only CLRC symbols are fetched, so each company's list holds just the values used
            // below as seller or buyer codes.
            parameterSource.addValue("cs", CompanySymbol.CLRC.getKey());

            List<CompanySymbols> companySymbolsForCompanyId = clearingJdbc.query("select ID, COMPANY_ID, "
                            + "COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE from COMPANY_SYMBOLS where COMPANY_ID in (:ids) "
                            + "and COMPANY_SYMBOL = :cs", parameterSource, new CompanySymbolsRowMapper());

            Map<Long, List<CompanySymbols>> companySymbolsForCompanyIdMap = companySymbolsForCompanyId.stream()
                    .collect(Collectors.groupingBy(CompanySymbols::getCompanyId));

            // Counterparty symbols come from a separate query of the same shape, so a company that
            // appears on both sides is read twice and lands in both maps.
            Set<Long> counterPartyIds = executionCurrencys.stream()
                    .map(ExecutionCommon::getCounterPartyId)
                    .collect(Collectors.toSet());

            var counterPartySource = new MapSqlParameterSource();

            counterPartySource.addValue("ids", counterPartyIds);
            counterPartySource.addValue("companySymbol", CompanySymbol.CLRC.getKey());
            List<CompanySymbols> companySymbolsForCounterPartyId = clearingJdbc.query("select ID, COMPANY_ID, "
                            + "COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE from COMPANY_SYMBOLS where COMPANY_ID in (:ids) "
                            + "and COMPANY_SYMBOL = :companySymbol", counterPartySource, new CompanySymbolsRowMapper());

            Map<Long, List<CompanySymbols>> companySymbolsForCounterPartyIdMap = companySymbolsForCounterPartyId.stream()
                    .collect(Collectors.groupingBy(CompanySymbols::getCompanyId));

            // Names come from one COMPANY query over the union of both ID sets, so a company is
            // found by ID whichever side it plays.
            Set<Long> allCompanyIds = Stream.concat(executionCurrencys.stream().map(ExecutionCommon::getCompanyId),
                            executionCurrencys.stream().map(ExecutionCommon::getCounterPartyId))
                    .collect(Collectors.toSet());

            var allCompanySource = new MapSqlParameterSource();

            allCompanySource.addValue("ids", allCompanyIds);

            List<Company> companyForCompanyId = clearingJdbc.query("select ID, CLEARING_CODE, SHORT_NAME "
                    + "from COMPANY where ID in (:ids)", allCompanySource, new CompanyRowMapper());

            // An ID with no COMPANY row is absent from this map, and the final pass then gets null
            // and leaves that name unset.
            Map<Long, Company> companyById = companyForCompanyId.stream()
                    .collect(Collectors.toMap(Company::getId, company -> company));

            // Coverage status codes are translated into dictionary names; grouping by code
            // tolerates several dictionary rows sharing one code, and the first one is used.
            Set<String> coverageStatuses = executionCurrencys.stream().map(ExecutionCommon::getCoverageStatus)
                    .collect(Collectors.toSet());

            var coverageStatusSource = new MapSqlParameterSource();
            coverageStatusSource.addValue("coverageStatuses", coverageStatuses);

            List<AllowedDictionary> allowedDictionaries = clearingJdbc.query("select * from ALLOWED_DICTIONARY "
                    + "where CODE in (:coverageStatuses)", coverageStatusSource, new AllowedDictionaryRowMapper());

            Map<String, List<AllowedDictionary>> allowedDictionariesByCode =
                    allowedDictionaries.stream().collect(Collectors.groupingBy(AbstractDictionary::getCode));

            for (var executionCurrency: executionCurrencys) {

                var companyByCompanyId = companyById.get(executionCurrency.getCompanyId());
                var companyByCounterPartyId = companyById.get(executionCurrency.getCounterPartyId());

                // Upper-casing makes the comparison case-insensitive on the stored value; a null
                // side stays null instead of failing on the call.
                var side = executionCurrency.getSide() == null ? null : executionCurrency.getSide().toUpperCase();

                // A key match with either enum counts as a sell. On a sell the execution's own
                // company is the seller and the counterparty is the buyer; for example, company 10
                // and counterparty 20 give seller = short name of 10, buyer = short name of 20,
                // and seller code = first CLRC value of 10.
                if (MoneyFlowSide.SELL.equalsByKey(side) || Side.SELL.equalsByKey(side)) {
                    if (companyByCompanyId != null) {
                        executionCurrency.setSeller(companyByCompanyId.getShortName());
                    }

                    if (companyByCounterPartyId != null) {
                        executionCurrency.setBuyer(companyByCounterPartyId.getShortName());
                    }

                    // Only the first CLRC symbol in the list is used; any further values for the
                    // same company are ignored.
                    var cSymbols = companySymbolsForCompanyIdMap.get(executionCurrency.getCompanyId());
                    if (cSymbols != null && !cSymbols.isEmpty()) {
                        var companySymbols = cSymbols.iterator().next();
                        executionCurrency.setSellerCode(companySymbols.getCompanySymbolValue());
                    }

                    var counterPartySymbols =
                            companySymbolsForCounterPartyIdMap.get(executionCurrency.getCounterPartyId());
                    if (counterPartySymbols != null && !counterPartySymbols.isEmpty()) {
                        var companySymbols = counterPartySymbols.iterator().next();
                        executionCurrency.setBuyerCode(companySymbols.getCompanySymbolValue());
                    }

                    // The buyer registry code is the counterparty's stored code, or failing that
                    // its registry ID looked up in the prefetched map.
                    executionCurrency.setBuyerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionCurrency.getCounterPartyTradingClearingRegistry(),
                                    executionCurrency.getCounterPartyTradingClearingRegistryId(),
                                    tradingClearingRegistryById));
                    executionCurrency.setSellerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionCurrency.getPartyTradingClearingRegistry(),
                                    executionCurrency.getTradingClearingRegistryId(),
                                    tradingClearingRegistryById));

                } else if (MoneyFlowSide.BUY.equalsByKey(side) || Side.BUY.equalsByKey(side)) {
                    // The buy branch mirrors the sell branch with the roles swapped: the own
                    // company is the buyer, the counterparty the seller, and the party registry
                    // code goes to the buyer.
                    if (companyByCompanyId != null) {
                        executionCurrency.setBuyer(companyByCompanyId.getShortName());
                    }
                    if (companyByCounterPartyId != null) {
                        executionCurrency.setSeller(companyByCounterPartyId.getShortName());
                    }

                    var cSymbols = companySymbolsForCompanyIdMap.get(executionCurrency.getCompanyId());
                    if (cSymbols != null && !cSymbols.isEmpty()) {
                        var companySymbols = cSymbols.iterator().next();
                        executionCurrency.setBuyerCode(companySymbols.getCompanySymbolValue());
                    }

                    var counterPartySymbols =
                            companySymbolsForCounterPartyIdMap.get(executionCurrency.getCounterPartyId());
                    if (counterPartySymbols != null && !counterPartySymbols.isEmpty()) {
                        var companySymbols = counterPartySymbols.iterator().next();
                        executionCurrency.setSellerCode(companySymbols.getCompanySymbolValue());
                    }

                    executionCurrency.setBuyerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionCurrency.getPartyTradingClearingRegistry(),
                                    executionCurrency.getTradingClearingRegistryId(),
                                    tradingClearingRegistryById));

                    executionCurrency.setSellerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionCurrency.getCounterPartyTradingClearingRegistry(),
                                    executionCurrency.getCounterPartyTradingClearingRegistryId(),
                                    tradingClearingRegistryById));
                } else {
                    // An execution with an unrecognised side gets no buyer or seller fields from
                    // this pass but still gets its status below.
                    log.warn("Unknown executionCurrency[{}].side={}", executionCurrency.getId(),
                            executionCurrency.getSide());
                }

                // A coverage status with no dictionary row leaves the status unset.
                var allowed = allowedDictionariesByCode.get(executionCurrency.getCoverageStatus());

                if (allowed != null && !allowed.isEmpty()) {
                    executionCurrency.setStatus(allowed.iterator().next().getName());
                }
            }
            // The list from the parent is returned itself, with its elements changed in place.
            return executionCurrencys;

        } catch (Exception e) {
            // Wrapping in RuntimeException lets checked exceptions leave a method that declares
            // none, and the message names this loader.
            log.error("Can not load ExecutionCurrency: ", e);
            throw new RuntimeException("At ExecutionCurrency", e);
        }
    }

    /**
     * An explicit code wins; otherwise the ID is looked up in the prefetched map. For example, a
     * null code and an ID of 7 missing from the map logs a warning and returns null, and null is
     * also returned when both arguments are null.
     */
    String getTCRCodeFromValueOrById(@Nullable final String tcrCode, @Nullable final Long tcrId,
            Map<Long, TradingClearingRegistry> tradingClearingRegistryById) {
        if (tcrCode != null) {
            return tcrCode;
        } else if (tcrId != null) {
            var tcr = tradingClearingRegistryById.get(tcrId);
            if (tcr != null) {
                return tcr.getCode();
            } else {
                log.warn("Can not find TCR.id={}", tcrId);
            }
        }

        return null;
    }

    /**
     * getObject with a wrapper class returns null for SQL NULL, so missing numbers stay null
     * instead of turning into 0.
     */
    @Override
    public ExecutionCurrency fromRS(ResultSet resultSet) throws SQLException {
        ExecutionCurrency object = new ExecutionCurrency();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(ReportUtils.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(ReportUtils.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID", Long.class));
        object.setExchangeExecutionTime(ReportUtils.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
        object.setExchangeExecutionMicroseconds(ReportUtils.getInstantFromTimestamp(resultSet,
                "EXCHANGE_EXECUTION_MICROSECONDS"));
        object.setTradingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setSettlementDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        object.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE", String.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
        // The SECURITY_NAME column fills securityFullName.
        object.setSecurityFullName(resultSet.getObject("SECURITY_NAME", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        // The PARTY_ registry ID column fills tradingClearingRegistryId, which loadObjects reads
        // as the party side's registry ID.
        object.setTradingClearingRegistryId(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY_ID", Long.class));
        object.setPartyTradingClearingRegistry(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY", String.class));
        object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
        object.setCounterPartyTradingClearingRegistryId(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID"
                , Long.class));
        object.setCounterPartyTradingClearingRegistry(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY"
                , String.class));
        object.setMarket(resultSet.getObject("MARKET", String.class));
        object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        object.setLots(resultSet.getObject("LOTS", BigDecimal.class));
        object.setSettlementAmount(resultSet.getObject("SETTLEMENT_AMOUNT", BigDecimal.class));
        object.setQuantity(resultSet.getObject("QUANTITY", BigDecimal.class));
        object.setSide(resultSet.getObject("SIDE", String.class));
        object.setCoverageStatus(resultSet.getObject("COVERAGE_STATUS", String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setClearingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));

        return object;
    }
}
