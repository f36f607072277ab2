/*
 * Loads EXECUTION_FOND rows for the configured clearing period and fills in each row's names,
 * codes and status label from related tables. The base class runs sqlQuery with the period bounds
 * and builds each object through fromRS. loadObjects then collects the IDs it needs and runs one
 * batched IN query per lookup table. It indexes the results in maps and sets the seller and buyer
 * fields according to each row's side. getTCRCodeFromValueOrById chooses a registry code either
 * from the row's own text column or from the looked-up map, and any failure is rethrown as a
 * RuntimeException.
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
import ru.tordenor.clearing.registry.reports.bean.ExecutionFond;
import ru.tordenor.clearing.registry.reports.bean.MoneyFlowSide;
import ru.tordenor.clearing.registry.reports.bean.Side;
import ru.tordenor.clearing.registry.reports.bean.TradingClearingRegistry;
import ru.tordenor.clearing.registry.reports.loaders.helpers.AllowedDictionaryRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanyRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.CompanySymbolsRowMapper;
import ru.tordenor.clearing.registry.reports.loaders.helpers.TradingClearingRegistryRowMapper;

@Component
public class ExecutionFondLoader extends IDBLoader<ExecutionFond> {

    /**
     * Only the period part of the properties goes to the base class; the same JDBC template serves
     * both the period query and every lookup query below.
     */
    protected ExecutionFondLoader(AProperties properties, NamedParameterJdbcTemplate clearingJdbc) {
        super(properties.getPeriod(), clearingJdbc);
    }

    @Override
    public List<ExecutionFond> loadObjects() {
        try {
            // The base call binds the period, maps rows through fromRS and throws a
            // RuntimeException on failure, which the catch below wraps once more.
            List<ExecutionFond> executionFonds = super.loadObjects();
            if (executionFonds.isEmpty()) {
                log.warn("ExecutionFond not found.");
                // An empty period returns before any lookup runs, so each company and status ID
                // set built below has at least one element.
                return new ArrayList<>();
            }

            Map<Long, TradingClearingRegistry> tradingClearingRegistryById = new HashMap<>();
            // Only rows with no inline party registry code need an ID lookup, which matches
            // getTCRCodeFromValueOrById consulting the map only when the code is null; null IDs
            // are dropped.
            Set<Long> tkrIds = executionFonds.stream()
                    .filter(eDep -> eDep.getPartyTradingClearingRegistry() == null)
                    .map(ExecutionCommon::getTradingClearingRegistryId)
                    .filter(Objects::nonNull).collect(Collectors.toSet());
            // Counterparty registry IDs go into the same set, so a single query resolves both
            // sides, and an ID shared by several rows is fetched once.
            tkrIds.addAll(executionFonds.stream()
                    .filter(eDep -> eDep.getCounterPartyTradingClearingRegistry() == null)
                    .map(ExecutionCommon::getCounterPartyTradingClearingRegistryId)
                    .filter(Objects::nonNull).collect(Collectors.toSet()));
            // This is skipped when every row has inline codes or no registry IDs; the map then
            // stays empty and lookups fall back to null.
            if (!tkrIds.isEmpty()) {
                MapSqlParameterSource parameterSource = new MapSqlParameterSource();
                parameterSource.addValue("ids", tkrIds);
                List<TradingClearingRegistry> tradingClearingRegistries = clearingJdbc.query(
                        "select ID, CODE from TRADING_CLEARING_REGISTRY where ID in (:ids)",
                        parameterSource, new TradingClearingRegistryRowMapper());
                for (TradingClearingRegistry tkr : tradingClearingRegistries) {
                    tradingClearingRegistryById.put(tkr.getId(), tkr);
                }
            }

            Set<Long> companyIds = executionFonds.stream()
                    .map(ExecutionCommon::getCompanyId)
                    .collect(Collectors.toSet());
            MapSqlParameterSource parameterSource = new MapSqlParameterSource();
            parameterSource.addValue("ids", companyIds);
            // Only rows for the CLRC symbol are fetched, so sellerCode and buyerCode always carry
            // that symbol's value.
            parameterSource.addValue("cs", CompanySymbol.CLRC.getKey());
            List<CompanySymbols> companySymbolsForCompanyId = clearingJdbc.query(
                    "select ID, COMPANY_ID, COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE from COMPANY_SYMBOLS " +
                            "where COMPANY_ID in (:ids) and COMPANY_SYMBOL = :cs", parameterSource,
                    new CompanySymbolsRowMapper());
            // Rows are grouped by company ID, but only the first element of each group is used
            // later; if a company has several CLRC rows, the one the query returns first wins.
            Map<Long, List<CompanySymbols>> companySymbolsForCompanyIdMap =
                    companySymbolsForCompanyId.stream()
                            .collect(Collectors.groupingBy(CompanySymbols::getCompanyId));

            // The counterparty symbols come from a separate query with their own map, even though
            // the SQL matches the company query.
            Set<Long> counterPartyIds = executionFonds.stream()
                    .map(ExecutionCommon::getCounterPartyId)
                    .collect(Collectors.toSet());
            MapSqlParameterSource parameterSource1 = new MapSqlParameterSource();
            parameterSource1.addValue("ids", counterPartyIds);
            parameterSource1.addValue("companySymbol", CompanySymbol.CLRC.getKey());
            List<CompanySymbols> companySymbolsForCounterPartyId = clearingJdbc.query(
                    "select ID, COMPANY_ID, COMPANY_SYMBOL, COMPANY_SYMBOL_VALUE " +
                            "from COMPANY_SYMBOLS "
                            + "where COMPANY_ID in (:ids) and " +
                            "COMPANY_SYMBOL = :companySymbol",
                    parameterSource1, new CompanySymbolsRowMapper());

            Map<Long, List<CompanySymbols>> companySymbolsForCounterPartyIdMap =
                    companySymbolsForCounterPartyId.stream()
                            .collect(Collectors.groupingBy(CompanySymbols::getCompanyId));

            // One COMPANY query covers both sides, so a company that is the party in one row and
            // the counterparty in another is loaded once.
            Set<Long> allCompanyIds = Stream.concat(
                            executionFonds.stream().map(ExecutionCommon::getCompanyId),
                            executionFonds.stream().map(ExecutionCommon::getCounterPartyId))
                    .collect(Collectors.toSet());
            MapSqlParameterSource parameterSource2 = new MapSqlParameterSource();
            parameterSource2.addValue("ids", allCompanyIds);
            List<Company> companyForCompanyId = clearingJdbc.query(
                    "select ID, CLEARING_CODE, SHORT_NAME from COMPANY where ID in (:ids)",
                    parameterSource2, new CompanyRowMapper());
            // Collectors.toMap throws IllegalStateException if two rows share an ID; the catch
            // below turns that into a RuntimeException.
            Map<Long, Company> companyById = companyForCompanyId.stream()
                    .collect(Collectors.toMap(Company::getId, company -> company));

            // Each row's coverage status is used as a dictionary code to look up its display name.
            Set<String> coverageStatuses = executionFonds.stream().map(ExecutionCommon::getCoverageStatus)
                    .collect(Collectors.toSet());
            MapSqlParameterSource parameterSource3 = new MapSqlParameterSource();
            parameterSource3.addValue("coverageStatuses", coverageStatuses);
            List<AllowedDictionary> allowedDictionaries = clearingJdbc.query(
                    "select CODE, NAME from ALLOWED_DICTIONARY where CODE in (:coverageStatuses)",
                    parameterSource3, new AllowedDictionaryRowMapper());
            Map<String, List<AllowedDictionary>> allowedDictionariesByCode =
                    allowedDictionaries.stream()
                            .collect(Collectors.groupingBy(AbstractDictionary::getCode));

            // A missing lookup leaves the matching field untouched instead of failing the row, so
            // a partial lookup result still yields a full list.
            for (ExecutionFond executionFond : executionFonds) {
                Company companyByCompanyId =
                        companyById.get(executionFond.getCompanyId());
                Company companyByCounterPartyId =
                        companyById.get(executionFond.getCounterPartyId());
                // Uppercasing lets stored values in any letter case match the enum keys, and a
                // null side stays null instead of being dereferenced.
                String side = executionFond.getSide() == null
                        ? null
                        : executionFond.getSide().toUpperCase();

                // Either enum's key counts as a sell. Example: companyId 10, counterPartyId 20
                // gives seller name and code from company 10, buyer name and code from company 20,
                // the seller registry from the party columns and the buyer registry from the
                // counterparty columns.
                if (MoneyFlowSide.SELL.equalsByKey(side) || Side.SELL.equalsByKey(side)) {
                    if (companyByCompanyId != null) {
                        executionFond.setSeller(companyByCompanyId.getShortName());
                    }
                    if (companyByCounterPartyId != null) {
                        executionFond.setBuyer(companyByCounterPartyId.getShortName());
                    }

                    List<CompanySymbols> cSymbols =
                            companySymbolsForCompanyIdMap.get(executionFond.getCompanyId());
                    if (cSymbols != null && !cSymbols.isEmpty()) {
                        CompanySymbols companySymbols = cSymbols.iterator().next();
                        executionFond.setSellerCode(companySymbols.getCompanySymbolValue());
                    }

                    List<CompanySymbols> cSymbols1 =
                            companySymbolsForCounterPartyIdMap.get(executionFond.getCounterPartyId());
                    if (cSymbols1 != null && !cSymbols1.isEmpty()) {
                        CompanySymbols companySymbols = cSymbols1.iterator().next();
                        executionFond.setBuyerCode(companySymbols.getCompanySymbolValue());
                    }

                    // For a sell, the counterparty registry columns describe the buyer, and the
                    // party columns below describe the seller.
                    executionFond.setBuyerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionFond.getCounterPartyTradingClearingRegistry(),
                                    executionFond.getCounterPartyTradingClearingRegistryId(),
                                    tradingClearingRegistryById));
                    executionFond.setSellerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionFond.getPartyTradingClearingRegistry(),
                                    executionFond.getTradingClearingRegistryId(),
                                    tradingClearingRegistryById));
                } else if (MoneyFlowSide.BUY.equalsByKey(side) || Side.BUY.equalsByKey(side)) {
                    // The roles swap for a buy: the row's company is the buyer and the
                    // counterparty is the seller, and the party registry columns now feed
                    // buyerTkrCode.
                    if (companyByCompanyId != null) {
                        executionFond.setBuyer(companyByCompanyId.getShortName());
                    }
                    if (companyByCounterPartyId != null) {
                        executionFond.setSeller(companyByCounterPartyId.getShortName());
                    }

                    List<CompanySymbols> cSymbols =
                            companySymbolsForCompanyIdMap.get(executionFond.getCompanyId());
                    if (cSymbols != null && !cSymbols.isEmpty()) {
                        CompanySymbols companySymbols = cSymbols.iterator().next();
                        executionFond.setBuyerCode(companySymbols.getCompanySymbolValue());
                    }

                    List<CompanySymbols> cSymbols1 =
                            companySymbolsForCounterPartyIdMap.get(executionFond.getCounterPartyId());
                    if (cSymbols1 != null && !cSymbols1.isEmpty()) {
                        CompanySymbols companySymbols = cSymbols1.iterator().next();
                        executionFond.setSellerCode(companySymbols.getCompanySymbolValue());
                    }

                    executionFond.setBuyerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionFond.getPartyTradingClearingRegistry(),
                                    executionFond.getTradingClearingRegistryId(),
                                    tradingClearingRegistryById));
                    executionFond.setSellerTkrCode(
                            getTCRCodeFromValueOrById(
                                    executionFond.getCounterPartyTradingClearingRegistry(),
                                    executionFond.getCounterPartyTradingClearingRegistryId(),
                                    tradingClearingRegistryById));
                }
                else {
                    // A row with an unrecognised side keeps all seller and buyer fields unset but
                    // still gets its status below.
                    log.warn("Unknown executionFond[{}].side={}", executionFond.getId(),
                            executionFond.getSide());
                }

                // The status lookup runs for every row whatever its side; when a code has several
                // dictionary rows, the first name returned is used.
                List<AllowedDictionary> allowed =
                        allowedDictionariesByCode.get(executionFond.getCoverageStatus());
                if (allowed != null && !allowed.isEmpty()) {
                    executionFond.setStatus(allowed.iterator().next().getName());
                }

            }
            // The same objects the base query produced are returned, changed in place.
            return executionFonds;
        }
        catch (Exception e) {
            // Every failure, including one already wrapped by the base class, is rethrown with
            // this loader named in the message.
            throw new RuntimeException("At ExecutionFondLoader", e);
        }
    }

    /**
     * The inline code takes precedence over the ID. For example, a non-null tcrCode is returned as
     * is even when tcrId is set, while a null code with tcrId 7 returns the code of registry 7
     * from the map.
     */
    String getTCRCodeFromValueOrById(@Nullable String tcrCode, @Nullable Long tcrId,
                                     Map<Long, TradingClearingRegistry> tradingClearingRegistryById) {
        if (tcrCode != null) {
            return tcrCode;
        }

        if (tcrId != null) {
            TradingClearingRegistry tcr = tradingClearingRegistryById.get(tcrId);
            if (tcr != null) {
                return tcr.getCode();
            }
            else {
                // An ID with no registry row is logged and falls through to null, so the row's TKR
                // code stays null and the row is still returned.
                log.warn("Can not find TCR.id={}", tcrId);
            }
        }
        return null;
    }


    @Override
    protected ExecutionFond fromRS(ResultSet resultSet) throws SQLException {
        ExecutionFond object = new ExecutionFond();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCreated(ReportUtils.getInstantFromTimestamp(resultSet, "CREATED_AT"));
        object.setUpdated(ReportUtils.getInstantFromTimestamp(resultSet, "UPDATED_AT"));
        object.setClearingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "CLEARING_DATE"));
        object.setExchangeExecutionId(resultSet.getObject("EXCHANGE_EXECUTION_ID", Long.class));
        object.setSide(resultSet.getObject("SIDE", String.class));
        object.setMarket(resultSet.getObject("MARKET", String.class));
        object.setTradingDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "TRADING_DATE"));
        object.setSecuritySymbol(resultSet.getObject("SECURITY_SYMBOL", String.class));
        object.setSecurityId(resultSet.getObject("SECURITY_ID", Long.class));
        object.setInterestAmount(resultSet.getObject("INTEREST_AMOUNT", BigDecimal.class));
        object.setExchangeOrderId(resultSet.getObject("EXCHANGE_ORDER_ID", Long.class));
        object.setPrice(resultSet.getObject("PRICE", BigDecimal.class));
        object.setSettlementAmount(resultSet.getObject("SETTLEMENT_AMOUNT", BigDecimal.class));
        object.setLots(resultSet.getObject("LOTS", BigDecimal.class));
        object.setQuantity(resultSet.getObject("QUANTITY", BigDecimal.class));
        object.setExchangeExecutionTime(ReportUtils.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_TIME"));
        object.setDuration(resultSet.getObject("DURATION", Long.class));
        object.setTradingClearingRegistryId(resultSet.getObject("TRADING_CLEARING_REGISTRY_ID", Long.class));
        object.setPartyTradingClearingRegistry(resultSet.getObject("PARTY_TRADING_CLEARING_REGISTRY", String.class));
        object.setCounterPartyTradingClearingRegistry(
                resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY", String.class));
        object.setComment(resultSet.getObject("COMMENT", String.class));
        object.setClientCodeId(resultSet.getObject("CLIENT_CODE_ID", Long.class));
        object.setSettlementCode(resultSet.getObject("SETTLEMENT_CODE", String.class));
        object.setCompanyId(resultSet.getObject("COMPANY_ID", Long.class));
        object.setCounterPartyId(resultSet.getObject("COUNTER_PARTY_ID", Long.class));
        object.setSecurityFullName(resultSet.getObject("SECURITY_FULL_NAME", String.class));
        object.setSettlementDate(ReportUtils.getLocalDateFromSqlDate(resultSet, "SETTLEMENT_DATE"));
        object.setSettlementCurrency(resultSet.getObject("SETTLEMENT_CURRENCY", String.class));
        // The microseconds column is read as an Instant through the same timestamp conversion as
        // the other time columns.
        object.setExchangeExecutionMicroseconds(
                ReportUtils.getInstantFromTimestamp(resultSet, "EXCHANGE_EXECUTION_MICROSECONDS"));
        object.setCoverageStatus(resultSet.getObject("COVERAGE_STATUS", String.class));
        object.setSessionId(resultSet.getObject("SESSION_ID", Long.class));
        object.setCounterPartyTradingClearingRegistryId(
                resultSet.getObject("COUNTER_PARTY_TRADING_CLEARING_REGISTRY_ID", Long.class));
        return object;
    }

    @Override
    protected String sqlQuery() {
        return "select * from EXECUTION_FOND where CLEARING_DATE >= :startDate and " +
                "CLEARING_DATE < :endDate";
    }

    @Override
    protected Class<ExecutionFond> getDBObjectClass() {
        return ExecutionFond.class;
    }
}
