/*
 * Collects today's deposit, securities and currency executions from in-memory data grid maps and
 * turns each into one CSV report row with account, company, liability amounts and a coverage
 * status code. collect fills the rows field that getRows returns, so getRows gives null until
 * collect has run, and each run replaces the list. collect first makes one pass over all
 * executions to find registry states for denied sells and caches a code keyed by exchange
 * execution id and session id. The second pass builds the rows and reads that cache. Executions
 * missing a trading clearing registry, company id, session id, known side or required reference
 * data are logged and left out, and an exception drops only that one row.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSRepTradesReport;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CoverageStatus;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Spring component holding one grid handle per map it reads, plus the rows from the most recent
 * collect call.
 */
@Component
public class KSRepTradesReportBuilder extends CSVReportBuilder<EmptyParams, KSRepTradesReport> {

    /**
     * Formats dates as day, month and four-digit year with no separators; it is used only in the
     * warnings logged when a row is dropped.
     */
    private final DateTimeFormatter ddMMyyyyFormatter = DateTimeFormatter.ofPattern("ddMMyyyy");

    /**
     * Grid handles, each resolved once by map name and element class in the constructor and only
     * read afterwards.
     */
    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Imdg<ExecutionFond> executionFondImdg;
    private final Imdg<ExecutionCurrency> executionCurrencyImdg;
    private final Imdg<Session> sessionImdg;
    private final Imdg<Registry> registryImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<AccountSymbols> accountSymbolsImdg;
    private final Imdg<CurrencyPairDictionary> currencyPairDictionaryImdg;
    private final Imdg<CurrencyPairSecurity> currencyPairSecurityImdg;

    /**
     * Null until collect runs; each collect call replaces it with a fresh list.
     */
    private List<KSRepTradesReport> rows;

    public KSRepTradesReportBuilder(ImdgProvider imdgProvider) {
        this.rows = null;
        this.executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.executionFondImdg = imdgProvider.getImdg("Map_ExecutionFond", ExecutionFond.class);
        this.executionCurrencyImdg = imdgProvider.getImdg("Map_ExecutionCurrency", ExecutionCurrency.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.accountSymbolsImdg = imdgProvider.getImdg("Map_AccountSymbols", AccountSymbols.class);
        this.currencyPairDictionaryImdg = imdgProvider.getImdg("Map_CurrencyPairDictionary", CurrencyPairDictionary.class);
        this.currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
    }

    @Override
    protected List<KSRepTradesReport> getRows() {
        return rows;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.KS_REP_TRADES;
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_REP_TRADES;
    }

    @Override
    public Class<EmptyParams> getParamsClass() {
        return EmptyParams.class;
    }

    @Override
    public Class<KSRepTradesReport> getReportClass() {
        return KSRepTradesReport.class;
    }

    @Override
    protected void collect(EmptyParams params) {
        // Uses the system default time zone, so the set of executions selected depends on the
        // machine's local date at the moment of the call.
        LocalDate nowDate = LocalDate.now();

        // An execution is taken if it traded today or its first leg settles today or later; for
        // example, a deposit traded yesterday with first-leg settlement tomorrow is still
        // included.
        ImdgPredicateBuilder pbExecutionDeposit = executionDepositImdg.predicateBuilder();
        Collection<ExecutionDeposit> executionDeposits = executionDepositImdg.getCollectionObjectsByPredicate(
                pbExecutionDeposit.or(
                        pbExecutionDeposit.equals("tradingDate", nowDate),
                        pbExecutionDeposit.greatEqual("firstLegSettlementDate", nowDate)
                )
        );
        log.debug("Found {} ExecutionDeposit by tradingDate={}", executionDeposits.size(), nowDate);

        // Securities and currency executions apply the same rule to their single settlement date.
        ImdgPredicateBuilder pbExecutionFond = executionFondImdg.predicateBuilder();
        Collection<ExecutionFond> executionFonds = executionFondImdg.getCollectionObjectsByPredicate(
                pbExecutionFond.or(
                        pbExecutionFond.equals("tradingDate", nowDate),
                        pbExecutionFond.greatEqual("settlementDate", nowDate)
                )
        );
        log.debug("Found {} ExecutionFond by tradingDate={}", executionFonds.size(), nowDate);

        ImdgPredicateBuilder pbExecutionCurrency = executionCurrencyImdg.predicateBuilder();
        Collection<ExecutionCurrency> executionCurrencies = executionCurrencyImdg.getCollectionObjectsByPredicate(
                pbExecutionCurrency.or(
                        pbExecutionCurrency.equals("tradingDate", nowDate),
                        pbExecutionCurrency.greatEqual("settlementDate", nowDate)
                ));
        log.debug("Found {} ExecutionCurrency by tradingDate={}", executionCurrencies.size(), nowDate);

        // All three kinds share the common supertype here; later steps branch on the concrete
        // class.
        List<ExecutionCommon> executions = new ArrayList<>();
        executions.addAll(executionDeposits);
        executions.addAll(executionFonds);
        executions.addAll(executionCurrencies);

        // First-pass cache. The key is the exchange execution id, used as the registry group id,
        // together with the session id. A null value means a denied sell for which no usable
        // registry code was found.
        Map<ExecutionKey, String> statusForExecution = new HashMap<>();

        // Only sells whose coverage status is DEND get an entry, and sides are compared here as
        // the raw strings S or SELL. Deposit and currency sells are stored with null, but the
        // second pass never reads those entries because it gives them status 2 directly.
        executions.forEach(execution -> {
            // precompute status of denied sell executions from the registry with code S or T
            if (Set.of("S", "SELL").contains(execution.getSide())) {
                String status = null;
                if (execution.getCoverageStatus() != null) {
                    Long groupId = execution.getExchangeExecutionId();
                    String coverageStatus = execution.getCoverageStatus().toUpperCase();
                    CoverageStatus coverage = IEnumKey.getEnumByKey(CoverageStatus.class, coverageStatus);
                    if (coverage == CoverageStatus.DEND) {
                        if (execution instanceof ExecutionFond) {
                            ImdgPredicateBuilder pbRegistry = registryImdg.predicateBuilder();
                            // Builds an extra SQL condition for the _S_T trading parameter; it is
                            // combined with group id, company id and one of four non-accepted
                            // registry statuses.
                            String registryPredicateStr = RegistryCodeSqlBuilder.getInstance(new RegistryTradingParams[]{RegistryTradingParams._S_T}).build();
                            Collection<Registry> registryCollection = registryImdg.getCollectionObjectsByPredicate(
                                    pbRegistry.and(
                                            pbRegistry.equals("groupId", groupId),
                                            pbRegistry.equals("companyId", execution.getCompanyId()),
                                            pbRegistry.in("registryStatus", RegistryStatus.NACC.getKey(), RegistryStatus.NACK.getKey(), RegistryStatus.FAIL.getKey(), RegistryStatus.UNCV.getKey()),
                                            pbRegistry.sql(registryPredicateStr)
                                    ));

                            // No matching registry leaves the cached value null, so the second
                            // pass drops this execution.
                            if (registryCollection.isEmpty()) {
                                status = null;
                            } else {
                                // Only the first match is used; if several registries match, the
                                // one chosen depends on the collection's iteration order.
                                Registry registry = registryCollection.iterator().next();
                                RegistryStatus registryStatus = IEnumKey.getEnumByKey(RegistryStatus.class, registry.getRegistryStatus());
                                // The query already limits statuses to these four, so in practice
                                // one of the two branches sets the code.
                                if (registryStatus == RegistryStatus.NACK || registryStatus == RegistryStatus.UNCV) {
                                    status = "3";
                                } else if (registryStatus == RegistryStatus.NACC || registryStatus == RegistryStatus.FAIL) {
                                    status = "2";
                                }
                            }
                        }
                        // A later execution with the same id and session overwrites an earlier
                        // entry.
                        statusForExecution.put(new ExecutionKey(groupId, execution.getSessionId()), status);
                    }
                }
            }
        });

        // Second pass: at most one row per execution. Capacity is the full count, but every
        // skipped execution leaves the list shorter.
        rows = new ArrayList<>(executions.size());
        for (ExecutionCommon execution : executions) {
            try {
                KSRepTradesReport ksRepTradesReport = new KSRepTradesReport();

                ksRepTradesReport.setSessionId(execution.getSessionId());

                ksRepTradesReport.setTrId(execution.getExchangeExecutionId());

                // The trading clearing registry supplies the registry code, the money account and
                // the depo account. Without it the execution is dropped.
                TradingClearingRegistry tkr = tradingClearingRegistryImdg.getSingleObjectByID(execution.getTradingClearingRegistryId());
                if (tkr == null) {
                    log.info("Execution id = {} was skipped: trading_clearing_registry for id {} not found", execution.getId(), execution.getTradingClearingRegistryId());
                    continue;
                }
                ksRepTradesReport.setTkr(tkr.getCode());

                // The account number comes from the registry's money account. It stays null if the
                // id is unset or the account is absent from the grid.
                String account = null;
                if (tkr.getMoneyAccountId() != null) {
                    Account moneyAccountFromImdg = accountImdg.getSingleObjectByID(tkr.getMoneyAccountId());
                    if (moneyAccountFromImdg != null) {
                        if (AccountType.Info.equalsByKey(moneyAccountFromImdg.getAccountType())) {
                            // вместо информационного счёта берём аналитический счёт компании с id = 1
                            moneyAccountFromImdg = accountImdg.getFirstObjectByFieldValues(Map.of("companyId", 1L, "accountType", AccountType.Anlt.getKey()));
                        }
                        // The replacement lookup can also find nothing; that leaves the account
                        // null rather than dropping the row.
                        account = moneyAccountFromImdg != null ? moneyAccountFromImdg.getAccount() : null;
                    }
                }
                ksRepTradesReport.setAccount(account);

                // A null company id drops the row, but an id with no company in the grid only
                // leaves the firm id null.
                if (execution.getCompanyId() != null) {
                    Company company = companyImdg.getSingleObjectByID(execution.getCompanyId());
                    ksRepTradesReport.setFirmId(company != null ? company.getTradingCode() : null);

                } else {
                    log.info("Execution id = {} was skipped: company_id is null", execution.getId());
                    continue;
                }

                // Sessions follow the same pattern: a null id drops the row, while an unknown
                // session or a missing creation time just leaves the session date empty.
                if (execution.getSessionId() != null) {
                    Session session = sessionImdg.getSingleObjectByID(execution.getSessionId());
                    if (session != null && session.getCreated() != null) {
                        ksRepTradesReport.setSessionDate(LocalDateTime.ofInstant(session.getCreated(), getReportZoneId()));
                    }
                } else {
                    log.info("Execution id = {} was skipped: session_id is null", execution.getId());
                    continue;
                }

                // Счёт депо заполняется только для бумаг: из символов счёта, иначе из самого счёта
                String depoAccount = null;

                // Номер договора заполняется только для депозитных сделок
                String agreementNumber = null;
                // Deposit cash liability is the first-leg amount, kept positive for buys and
                // negated for sells, with a missing amount counted as zero. For example, a sell of
                // 1000 gives -1000. The side text is checked against both the Side and the
                // MoneyFlowSide keys, so either vocabulary is accepted.
                if (execution instanceof ExecutionDeposit executionDeposit) {
                    agreementNumber = executionDeposit.getContract();

                    BigDecimal firstLegAmount = executionDeposit.getFirstLegAmount() != null ? executionDeposit.getFirstLegAmount() : BigDecimal.ZERO;
                    String sideStr = executionDeposit.getSide();
                    Side side = IEnumKey.getEnumByKey(Side.class, sideStr);
                    MoneyFlowSide mfSide = IEnumKey.getEnumByKey(MoneyFlowSide.class, sideStr);

                    if (side == Side.BUY || mfSide == MoneyFlowSide.BUY) {
                        ksRepTradesReport.setCashLiability(firstLegAmount);
                    } else if (side == Side.SELL || mfSide == MoneyFlowSide.SELL) {
                        firstLegAmount = firstLegAmount.negate();
                        ksRepTradesReport.setCashLiability(firstLegAmount);
                    } else {
                        log.warn("Execution id={} has unknown side={}", executionDeposit.getId(), executionDeposit.getSide());
                        continue;
                    }
                    ksRepTradesReport.setCashLiability(firstLegAmount);
                    // Deposits carry no securities quantity, so depo liability is zero, and the
                    // repayment date comes from the second-leg settlement date.
                    ksRepTradesReport.setDepoLiability(BigDecimal.ZERO);
                    ksRepTradesReport.setRepaymDate(executionDeposit.getSecondLegSettlementDate());

                } else if (execution instanceof ExecutionFond executionFond) {
                    if (tkr.getDepoAccountId() != null) {
                        AccountSymbols accountSymbols = accountSymbolsImdg.getFirstObjectByFieldValues(Map.of("accountId", tkr.getDepoAccountId()));
                        if (accountSymbols != null) {
                            depoAccount = accountSymbols.getAccountSymbolValue();
                        } else {
                            Account depoAccountFromImdg = accountImdg.getSingleObjectByID(tkr.getDepoAccountId());
                            if (depoAccountFromImdg != null) {
                                depoAccount = depoAccountFromImdg.getAccount();
                            }
                        }
                    }

                    // Securities use the opposite sign from deposits. A buy with settlement amount
                    // 250 gives cash liability -250 and takes the execution's own company as the
                    // side company. A sell keeps +250 and takes the counterparty instead.
                    Company sideCompany = null;
                    BigDecimal settlementAmount = executionFond.getSettlementAmount() != null ? executionFond.getSettlementAmount() : BigDecimal.ZERO;
                    if (Arrays.asList(Side.BUY.getKey(), "B", "BUY").contains(executionFond.getSide())) {
                        settlementAmount = settlementAmount.negate();
                        ksRepTradesReport.setCashLiability(settlementAmount);
                        if (executionFond.getCompanyId() != null) {
                            sideCompany = companyImdg.getSingleObjectByID(executionFond.getCompanyId());
                        }
                    } else if (Arrays.asList(Side.SELL.getKey(), "S", "SELL").contains(executionFond.getSide())) {
                        ksRepTradesReport.setCashLiability(settlementAmount);
                        if (executionFond.getCounterPartyId() != null) {
                            sideCompany = companyImdg.getSingleObjectByID(executionFond.getCounterPartyId());
                        }
                    } else {
                        log.warn("Execution id={} has unknown side={}", executionFond.getId(), executionFond.getSide());
                        continue;
                    }

                    // All four values must be present or the row is dropped; the side company
                    // comes from the side branch above.
                    if (executionFond.getSecuritySymbol() == null ||
                            sideCompany == null || sideCompany.getTradingCode() == null ||
                            executionFond.getExchangeExecutionId() == null) {
                        log.warn("Can't format agreement number for execution id={}, security_symbol={}, executionFond.trading_date={}, company.trading_code={}, executionFond.exchange_execution_id={}",
                                execution.getId(),
                                executionFond.getSecuritySymbol(),
                                ddMMyyyyFormatter.format(executionFond.getTradingDate()),
                                sideCompany != null ? sideCompany.getTradingCode() : null,
                                executionFond.getExchangeExecutionId());
                        continue;
                    }

                    // Depo liability is the quantity, negated for sells and counted as zero when
                    // missing. For example, selling 10 gives -10 and buying 10 gives 10.
                    BigDecimal quantity = executionFond.getQuantity() != null ? executionFond.getQuantity() : BigDecimal.ZERO;
                    if (Arrays.asList(Side.SELL.getKey(), "S", "SELL").contains(executionFond.getSide())) {
                        quantity = quantity.negate();
                    }
                    ksRepTradesReport.setDepoLiability(quantity);
                } else if (execution instanceof ExecutionCurrency executionCurrency) {
                    // Currency executions use the same sign rule, side company choice and required
                    // fields as securities.
                    Company sideCompany = null;
                    BigDecimal settlementAmount = executionCurrency.getSettlementAmount() != null ? executionCurrency.getSettlementAmount() : BigDecimal.ZERO;
                    if (Arrays.asList(Side.BUY.getKey(), "B", "BUY").contains(executionCurrency.getSide())) {
                        settlementAmount = settlementAmount.negate();
                        ksRepTradesReport.setCashLiability(settlementAmount);
                        if (executionCurrency.getCompanyId() != null) {
                            sideCompany = companyImdg.getSingleObjectByID(executionCurrency.getCompanyId());
                        }
                    } else if (Arrays.asList(Side.SELL.getKey(), "S", "SELL").contains(executionCurrency.getSide())) {
                        ksRepTradesReport.setCashLiability(settlementAmount);
                        if (executionCurrency.getCounterPartyId() != null) {
                            sideCompany = companyImdg.getSingleObjectByID(executionCurrency.getCounterPartyId());
                        }
                    } else {
                        log.warn("Execution id={} has unknown side={}", executionCurrency.getId(), executionCurrency.getSide());
                        continue;
                    }

                    if (executionCurrency.getSecuritySymbol() == null ||
                            sideCompany == null || sideCompany.getTradingCode() == null ||
                            executionCurrency.getExchangeExecutionId() == null) {
                        log.warn("Can't format agreement number for execution id={}, security_symbol={}, executionFond.trading_date={}, company.trading_code={}, executionFond.exchange_execution_id={}",
                                execution.getId(),
                                executionCurrency.getSecuritySymbol(),
                                ddMMyyyyFormatter.format(executionCurrency.getTradingDate()),
                                sideCompany != null ? sideCompany.getTradingCode() : null,
                                executionCurrency.getExchangeExecutionId());
                        continue;
                    }

                    // Lot currency is the base currency of the pair linked to the security. If
                    // either lookup finds nothing the field stays empty, but the row is kept.
                    CurrencyPairSecurity currencyPairSecurity = currencyPairSecurityImdg.getFirstObjectByFieldValues(Map.of("securityId", executionCurrency.getSecurityId()));
                    if (currencyPairSecurity != null) {
                        CurrencyPairDictionary currencyPairDictionary = currencyPairDictionaryImdg.getSingleObjectByID(currencyPairSecurity.getCurrencyPairId());
                        if (currencyPairDictionary != null) {
                            ksRepTradesReport.setLotCurrency(currencyPairDictionary.getBaseCurrency());
                        }
                    }
                    // Currency executions carry no securities quantity.
                    ksRepTradesReport.setDepoLiability(BigDecimal.ZERO);
                }

                // These are set after the branches, so any kind that never assigns them writes
                // null.
                ksRepTradesReport.setDepoAccount(depoAccount);
                ksRepTradesReport.setAgreementNumber(agreementNumber);

                // The exchange execution id fills both the trade id set earlier and the trade
                // number.
                ksRepTradesReport.setTradeNum(execution.getExchangeExecutionId());

                ksRepTradesReport.setClassCode(execution.getMarket());

                // The execution time is converted into the report's zone; a null time leaves the
                // trade date empty.
                if (execution.getExchangeExecutionTime() != null) {
                    ksRepTradesReport.setTradeDate(LocalDateTime.ofInstant(execution.getExchangeExecutionTime(), getReportZoneId()));
                }

                // 0 — статус покрытия не задан или NULL;
                // 1 — сделки, допущенные к клирингу (ALWD);
                // 2 — DEND: депозиты и валюта, а также бумаги с реестром в статусе NACC или FAIL;
                // 3 — DEND: бумаги с реестром в статусе NACK или UNCV.
                // Сделки по бумагам со статусом DEND без найденного реестра пропускаются.
                String status = "0";
                if (execution.getCoverageStatus() != null) {
                    String coverageStatus = execution.getCoverageStatus().toUpperCase();
                    CoverageStatus coverage = IEnumKey.getEnumByKey(CoverageStatus.class, coverageStatus);
                    // If the coverage text maps to none of the three checked values, the status
                    // stays 0.
                    if (coverage == CoverageStatus.NULL) {
                        status = "0";
                    } else if (coverage == CoverageStatus.ALWD) {
                        status = "1";
                    } else if (coverage == CoverageStatus.DEND) {
                        if (execution instanceof ExecutionDeposit || execution instanceof ExecutionCurrency) {
                            status = "2";
                        } else if (execution instanceof ExecutionFond) {
                            // Securities read the first-pass cache, and only sells are looked up.
                            // A denied securities buy therefore also gets null and is dropped.
                            Long groupId = execution.getExchangeExecutionId();
                            status = Set.of("S", "SELL").contains(execution.getSide()) ? statusForExecution.get(new ExecutionKey(groupId, execution.getSessionId())) : null;
                            if (status == null) {
                                log.warn("Broken execution (can't define status). Registry for groupId = {}, companyId = {} not found. Execution (id = {}) skipped",
                                        groupId, execution.getCompanyId(), execution.getId());
                                continue;
                            }
                        }
                    }
                }
                ksRepTradesReport.setStatus(status);
                rows.add(ksRepTradesReport);
            } catch (Throwable e) {
                log.error("Can't create report row for execution_%s (id = %d), skipped".formatted((execution instanceof ExecutionFond ? "fond" : "deposit"), execution.getId()), e);
            }
        }
    }

    /**
     * Cache key pairing exchange execution id and session id. Record equality makes it work as a
     * hash map key, and the same id in different sessions stays apart.
     */
    private record ExecutionKey(Long groupId, Long sessionId) {
    }
}
