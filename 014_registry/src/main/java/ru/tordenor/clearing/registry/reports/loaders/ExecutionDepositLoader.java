/*
 * Loads execution deposit rows whose clearing date falls in a configured window and fills in
 * display fields from related tables. sqlQuery supplies the windowed select and fromRS maps one
 * row to an ExecutionDeposit. loadObjects takes the base loader's list and runs one batched query
 * per related table: trading clearing registries, CLRC company symbols for each party role,
 * companies and allowed dictionary entries. Each result is keyed in a map, and one pass over the
 * deposits then sets seller and buyer names, codes, registry codes and status according to the
 * deposit's side. getTCRCodeFromValueOrById prefers a registry code already on the row over one
 * looked up by id.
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
import ru.tordenor.clearing.registry.reports.bean.ExecutionDeposit;
import ru.tordenor.clearing.registry.reports.bean.MoneyFlowSide;
import ru.tordenor.clearing.registry.reports.bean.Side;
import ru.tordenor.clearing.registry.reports.bean.TradingClearingRegistry;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AllowedDictionaryRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanyRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanySymbolsRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.TradingClearingRegistryRowMapper;

/**
 * ExecutionDepositLoader loads IDB records from database.
 */
@Component
public class ExecutionDepositLoader extends IDBLoader<ExecutionDeposit> {

    /**
     * Hands the configured period and the shared named-parameter template to the base class; the
     * same template is used as clearingJdbc for every lookup query in loadObjects.
     */
    public ExecutionDepositLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties.getPeriod(), clearingJdbc);
    }

    @Override
    public String sqlQuery() {
        // The window is half-open: a row whose CLEARING_DATE equals :endDate is excluded, so two
        // windows that share a boundary date never both include it. fromRS reads columns by name,
        // so every column it reads must be present in this select.
        return "select *" +
               "  from EXECUTION_DEPOSIT" +
               " where CLEARING_DATE >= :startDate"
             + " and CLEARING_DATE < :endDate";
    }

    @Override
    protected Class<ExecutionDeposit> getDBObjectClass() {
        // Class token of the mapped type, returned to the base loader.
        return ExecutionDeposit.class;
    }

    /**
     * Load objects with details (for example: Company)
     * @return list of loaded objects
     */
    @Override
    public List<ExecutionDeposit> loadObjects() {
        // Any exception from the base load, a lookup query or the enrichment loop is logged and
        // rethrown wrapped, so callers get either the fully processed list or a failure.
        try {
            List<ExecutionDeposit> executionDeposits = super.loadObjects();
            // An empty load returns a new empty list before any lookup query runs, so none of the
            // IN (:ids) parameters below is ever built from an empty deposit list.
            if (executionDeposits.isEmpty()) {
                log.warn("ExecutionDeposit not found.");
                return new ArrayList<>();
            }

            // select TradingClearingRegistries
            Map<Long, TradingClearingRegistry> tradingClearingRegistryById = new HashMap<>();
            // Registry ids are gathered only from deposits whose inline registry code string is
            // null, because getTCRCodeFromValueOrById returns that string when it is present and
            // never touches the map. Party and counter-party ids go into one set, so a single
            // query serves both roles and repeated ids collapse.
            final Set<Long> tkrIds = executionDeposits.stream()
                    .filter(eDep -> eDep.getPartyTradingClearingRegistry() == null)
                    .map(ExecutionDeposit::getTradingClearingRegistryId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            tkrIds.addAll(
                executionDeposits.stream()
                    .filter(eDep -> eDep.getCounterPartyTradingClearingRegistry() == null)
                    .map(ExecutionDeposit::getCounterPartyTradingClearingRegistryId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet())
            );
            // When every deposit already carries inline codes or has no registry ids, the query is
            // skipped and the map stays empty.
            if (!tkrIds.isEmpty()) {
                MapSqlParameterSource parameterSource = new MapSqlParameterSource();
                parameterSource.addValue("ids", tkrIds);
                final List<TradingClearingRegistry> tradingClearingRegistries = clearingJdbc.query(
                        "select ID, CODE" +
                        "  from TRADING_CLEARING_REGISTRY" +
                        " where ID in (:ids)",
                        parameterSource,
                        new TradingClearingRegistryRowMapper()
                );
                // Index by registry id for the lookups in getTCRCodeFromValueOrById; a repeated ID
                // would keep the last row.
                for (TradingClearingRegistry tkr : tradingClearingRegistries) {
                    tradingClearingRegistryById.put(tkr.getId(), tkr);
                }
            }

            // select companySymbols by executionDeposit companyId
            Set<Long> companyIds = executionDeposits.stream()
                    .map(ExecutionDeposit::getCompanyId)
                    .collect(Collectors.toSet());
            // Only symbols of kind CLRC are requested, keyed by the deposit's own company id;
            // these become the seller or buyer code depending on side.
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("ids", companyIds);
            parameterSource.addValue("cs", CompanySymbol.CLRC.getKey());

            final List<CompanySymbols> companySymbolsForCompanyId = clearingJdbc.query(
                    "select ID, COMPANY_ID, COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE" +
                    "  from COMPANY_SYMBOLS" +
                    " where COMPANY_ID in (:ids)" +
                    "   and COMPANY_SYMBOL = :cs",
                    parameterSource,
                    new CompanySymbolsRowMapper()
            );
            // Grouped into lists because a company may have several CLRC rows; the loop below uses
            // only the first element of each list.
            Map<Long, List<CompanySymbols>> companySymbolsForCompanyIdMap = companySymbolsForCompanyId.stream()
                    .collect(Collectors.groupingBy(CompanySymbols::getCompanyId));

            // select companySymbols by executionDeposit counterPartyId
            Set<Long> counterPartyIds = executionDeposits.stream()
                    .map(ExecutionDeposit::getCounterPartyId)
                    .collect(Collectors.toSet());
            // Same CLRC query as above, run over counter-party ids into a separate map, so each
            // side branch looks up the deposit's own company and its counter-party independently.
            MapSqlParameterSource counterPartyParameterSource = new MapSqlParameterSource();
            counterPartyParameterSource.addValue("ids", counterPartyIds);
            counterPartyParameterSource.addValue("companySymbol", CompanySymbol.CLRC.getKey());

            final List<CompanySymbols> companySymbolsForCounterPartyId = clearingJdbc.query(
                    "select ID, COMPANY_ID, COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE" +
                    "  from COMPANY_SYMBOLS" +
                    " where COMPANY_ID in (:ids)" +
                    "   and COMPANY_SYMBOL = :companySymbol",
                    counterPartyParameterSource,
                    new CompanySymbolsRowMapper()
            );
            Map<Long, List<CompanySymbols>> companySymbolsForCounterPartyIdMap = companySymbolsForCounterPartyId.stream()
                    .collect(Collectors.groupingBy(CompanySymbols::getCompanyId));

            // select companies for seller & buyer
            Set<Long> allCompanyIds = Stream.concat(
                    executionDeposits.stream().map(ExecutionDeposit::getCompanyId),
                    executionDeposits.stream().map(ExecutionDeposit::getCounterPartyId))
                    .collect(Collectors.toSet());
            // Both role ids are merged into one set, so a single COMPANY query supplies names for
            // sellers and buyers alike.
            MapSqlParameterSource allCompanyParameterSource = new MapSqlParameterSource();
            allCompanyParameterSource.addValue("ids", allCompanyIds);
            final List<Company> companyForCompanyId = clearingJdbc.query(
                    "select ID, CLEARING_CODE, SHORT_NAME" +
                    "  from COMPANY" +
                    " where ID in (:ids)",
                    allCompanyParameterSource,
                    new CompanyRowMapper()
            );
            // Collectors.toMap throws IllegalStateException if two rows share an ID; that would
            // surface through the catch below as a RuntimeException.
            Map<Long, Company> companyById = companyForCompanyId.stream()
                    .collect(Collectors.toMap(Company::getId, company -> company));

            // select allowedDictionary for coverageStatus
            Set<String> coverageStatuses = executionDeposits.stream()
                    .map(ExecutionDeposit::getCoverageStatus)
                    .collect(Collectors.toSet());
            // Distinct coverage status codes of all deposits, used to fetch the dictionary rows
            // whose names become each deposit's status.
            MapSqlParameterSource coverageParameterSource = new MapSqlParameterSource();
            coverageParameterSource.addValue("coverageStatuses", coverageStatuses);
            final List<AllowedDictionary> allowedDictionaries = clearingJdbc.query(
                    "select *" +
                    "  from ALLOWED_DICTIONARY" +
                    " where CODE in (:coverageStatuses)",
                    coverageParameterSource,
                    new AllowedDictionaryRowMapper()
            );
            // Grouped by code so each deposit's coverage status maps to its dictionary rows; only
            // the first row's name is used.
            Map<String, List<AllowedDictionary>> allowedDictionariesByCode = allowedDictionaries.stream()
                    .collect(Collectors.groupingBy(AbstractDictionary::getCode));

            // Enrichment pass; each deposit is changed in place and the list itself is what gets
            // returned.
            for (ExecutionDeposit executionDeposit : executionDeposits) {
                Company companyByCompanyId = companyById.get(executionDeposit.getCompanyId());
                Company companyByCounterPartyId = companyById.get(executionDeposit.getCounterPartyId());

                // A null SIDE stays null instead of failing in toUpperCase; a non-null one is
                // uppercased before being compared with the enum keys.
                String side = executionDeposit.getSide() == null
                        ? null
                        : executionDeposit.getSide().toUpperCase();

                // A key match in either MoneyFlowSide or Side selects the branch. On SELL the
                // deposit's own company is the seller and the counter-party is the buyer, and
                // names, CLRC codes and registry codes are all assigned by those roles.
                if (MoneyFlowSide.SELL.equalsByKey(side) || Side.SELL.equalsByKey(side)) {
                    // company == SELLER
                    if (companyByCompanyId != null) {
                        // A company id with no COMPANY row leaves the name unset rather than
                        // failing.
                        executionDeposit.setSeller(companyByCompanyId.getShortName());
                    }

                    if (companyByCounterPartyId != null) {
                        executionDeposit.setBuyer(companyByCounterPartyId.getShortName());
                    }

                    List<CompanySymbols> cSymbols = companySymbolsForCompanyIdMap.get(executionDeposit.getCompanyId());
                    if (cSymbols != null && !cSymbols.isEmpty()) {
                        // With several CLRC rows for one company, only the first row of its group
                        // is used.
                        final CompanySymbols companySymbols = cSymbols.iterator().next();
                        executionDeposit.setSellerCode(companySymbols.getCompanySymbolValue());
                    }

                    List<CompanySymbols> counterPartySymbols = companySymbolsForCounterPartyIdMap.get(executionDeposit.getCounterPartyId());
                    if (counterPartySymbols != null && !counterPartySymbols.isEmpty()) {
                        final CompanySymbols companySymbols = counterPartySymbols.iterator().next();
                        executionDeposit.setBuyerCode(companySymbols.getCompanySymbolValue());
                    }

                    // set TradingClearingRegistries codes
                    executionDeposit.setBuyerTkrCode(getTCRCodeFromValueOrById(
                            executionDeposit.getCounterPartyTradingClearingRegistry(),
                            executionDeposit.getCounterPartyTradingClearingRegistryId(),
                            tradingClearingRegistryById));
                    // For SELL, the seller's registry code comes from the party fields and the
                    // buyer's from the counter-party fields.
                    executionDeposit.setSellerTkrCode(getTCRCodeFromValueOrById(
                            executionDeposit.getPartyTradingClearingRegistry(),
                            executionDeposit.getTradingClearingRegistryId(),
                            tradingClearingRegistryById));
                } else if (MoneyFlowSide.BUY.equalsByKey(side) || Side.BUY.equalsByKey(side)) {
                    // company == BUYER
                    if (companyByCompanyId != null) {
                        // The BUY branch mirrors SELL with roles swapped: the deposit's own
                        // company becomes the buyer and the counter-party the seller.
                        executionDeposit.setBuyer(companyByCompanyId.getShortName());
                    }

                    if (companyByCounterPartyId != null) {
                        executionDeposit.setSeller(companyByCounterPartyId.getShortName());
                    }

                    List<CompanySymbols> cSymbols = companySymbolsForCompanyIdMap.get(executionDeposit.getCompanyId());
                    if (cSymbols != null && !cSymbols.isEmpty()) {
                        final CompanySymbols companySymbols = cSymbols.iterator().next();
                        executionDeposit.setBuyerCode(companySymbols.getCompanySymbolValue());
                    }

                    List<CompanySymbols> counterPartySymbols = companySymbolsForCounterPartyIdMap.get(executionDeposit.getCounterPartyId());
                    if (counterPartySymbols != null && !counterPartySymbols.isEmpty()) {
                        final CompanySymbols companySymbols = counterPartySymbols.iterator().next();
                        executionDeposit.setSellerCode(companySymbols.getCompanySymbolValue());
                    }

                    // set TradingClearingRegistries codes
                    executionDeposit.setBuyerTkrCode(getTCRCodeFromValueOrById(
                            executionDeposit.getPartyTradingClearingRegistry(),
                            executionDeposit.getTradingClearingRegistryId(),
                            tradingClearingRegistryById));
                    // For BUY, the counter-party's registry code becomes the seller's and the
                    // party's becomes the buyer's.
                    executionDeposit.setSellerTkrCode(getTCRCodeFromValueOrById(
                            executionDeposit.getCounterPartyTradingClearingRegistry(),
                            executionDeposit.getCounterPartyTradingClearingRegistryId(),
                            tradingClearingRegistryById));
                } else {
                    // With an unrecognized side no names, codes or registry codes are set, but the
                    // status below is still filled in.
                    log.warn("Unknown executionDeposit[{}].side={}", executionDeposit.getId(), executionDeposit.getSide());
                }

                // Runs for every deposit whatever its side; an absent or unmatched coverage status
                // leaves the status unset.
                List<AllowedDictionary> allowed = allowedDictionariesByCode.get(executionDeposit.getCoverageStatus());
                if (allowed != null && !allowed.isEmpty()) {
                    executionDeposit.setStatus(allowed.iterator().next().getName());
                }
            }
            // Returns the same list obtained from super.loadObjects, now enriched.
            return executionDeposits;
        } catch (Exception e) {
            // The exception is logged with its stack trace and then rethrown with the cause
            // attached, so the caller can still inspect it.
            log.error("Can not load ExecutionDeposit: ", e);
            throw new RuntimeException("At ExecutionDeposit", e);
        }
    }

    /**
     * An inline code always wins. For example ("A1", 7, map) returns "A1" with no lookup; (null,
     * 7, map holding 7 with code "B2") returns "B2"; (null, 7, map without 7) logs a warning and
     * returns null; (null, null, map) returns null without a warning.
     */
    String getTCRCodeFromValueOrById(@Nullable String tcrCode, @Nullable Long tcrId, Map<Long, TradingClearingRegistry> tradingClearingRegistryById) {
        if (tcrCode != null) {
            return tcrCode;
        } else if (tcrId != null) {
            TradingClearingRegistry tcr = tradingClearingRegistryById.get(tcrId);
            if (tcr != null) {
                return tcr.getCode();
            } else {
                log.warn("Can not find TCR.id={}", tcrId);
            }
        }
        return null;
    }

    /**
     * Maps one EXECUTION_DEPOSIT row by column name. getObject with Long.class or BigDecimal.class
     * keeps SQL NULL as null, where getLong would give 0; timestamps and dates go through
     * ReportUtils helpers.
     */
    @Override
    public ExecutionDeposit fromRS(ResultSet resultSet) throws SQLException {
        ExecutionDeposit object = new ExecutionDeposit();

        object.setId(resultSet.getObject("ID", Long.class));

        object.setCreated(ReportUtils.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(ReportUtils.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID", Long.class));
        object.setExchangeExecutionTime(ReportUtils.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
        object.setTradingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID", Long.class));
        // The inline registry code strings read here decide which rows need the registry lookup in
        // loadObjects, and are returned as-is when present.
        object.setPartyTradingClearingRegistry(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY", String.class));
        object.setCounterPartyTradingClearingRegistry(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY", String.class));
        object.setMarket(resultSet.getObject("MARKET", String.class));
        object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        object.setLots(resultSet.getObject("LOTS", BigDecimal.class));
        object.setQuantity(resultSet.getObject("QUANTITY", BigDecimal.class));
        object.setFirstLegAmount(resultSet.getObject("FIRST_LEG_AMOUNT", BigDecimal.class));
        object.setSecondLegAmount(resultSet.getObject("SECOND_LEG_AMOUNT", BigDecimal.class));
        object.setInterestAmount(resultSet.getObject("INTEREST_AMOUNT", BigDecimal.class));
        // SIDE is kept exactly as stored; case is only normalized during matching in loadObjects.
        object.setSide(resultSet.getObject("SIDE", String.class));
        object.setSettlementCurrency(resultSet.getObject("SETTLEMENT_CURRENCY", String.class));
        // Together with COUNTER_PARTY_ID this feeds the company and CLRC symbol queries in
        // loadObjects.
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setDuration(resultSet.getObject("DURATION", Long.class));
        object.setFirstLegSettlementDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "FIRST_LEG_SETTLEMENT_DATE"));
        object.setSecondLegSettlementDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "SECOND_LEG_SETTLEMENT_DATE"));
        object.setFirstLegSettlementCode(resultSet.getObject("FIRST_LEG_SETTLEMENT_CODE", String.class));
        object.setSecondLegSettlementCode(resultSet.getObject("SECOND_LEG_SETTLEMENT_CODE", String.class));
        object.setSecurityFullName(resultSet.getObject("SECURITY_FULL_NAME", String.class));
        object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
        object.setSecurityCode(resultSet.getObject("SECURITY_CODE", String.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setContract(resultSet.getObject("CONTRACT", String.class));
        object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
        // Raw coverage code; loadObjects resolves it to a dictionary name and stores that as the
        // status.
        object.setCoverageStatus(resultSet.getObject("COVERAGE_STATUS", String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setClearingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        // Counter-party registry id, used only when the counter-party's inline code string is
        // null.
        object.setCounterPartyTradingClearingRegistryId(resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID", Long.class));

        return object;
    }
}
