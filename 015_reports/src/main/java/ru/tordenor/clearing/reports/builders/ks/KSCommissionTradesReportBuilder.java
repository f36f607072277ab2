/*
 * Produces the MKR-section CSV rows for registry entries with the TS_T registry code and an XDEP,
 * FINL or MEDM session type that are in force today, meaning value date on or before today and
 * refund date on or after. For each entry, collect resolves the company and the counterparty from
 * the Company grid and the market class code from ExecutionDeposit. It also resolves accounts from
 * the Account grid, the counterparty's TM_T registry in the same group, and the session. It then
 * fills a KSCommissionTradesReport. Entries are skipped when the value date equals the settlement
 * date or the trading date is missing. They are also skipped when the company is missing or
 * inactive, or when a pending status has no settlement date. Any exception drops only that entry.
 * getRows returns the list built by the latest collect call.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSCommissionTradesReport;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.MarketCode;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Component
public class KSCommissionTradesReportBuilder extends CSVReportBuilder<EmptyParams, KSCommissionTradesReport> {
    protected DateTimeFormatter dateFormatter_ddMMyy = DateTimeFormatter.ofPattern("ddMMyy");

    private final Imdg<Registry> registryImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<ExecutionDeposit> executionDepositImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<Session> sessionImdg;

    /**
     * Null until collect runs; each collect call assigns a fresh list.
     */
    private List<KSCommissionTradesReport> rows = null;

    public KSCommissionTradesReportBuilder(ImdgProvider imdgProvider) {
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.executionDepositImdg = imdgProvider.getImdg("Map_ExecutionDeposit", ExecutionDeposit.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
    }

    @Override
    protected List<KSCommissionTradesReport> getRows() {
        return rows;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.KS_COMMISSION_TRADES;
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_COMMISSION_TRADES;
    }

    @Override
    public Class<EmptyParams> getParamsClass() {
        return EmptyParams.class;
    }

    @Override
    public Class<KSCommissionTradesReport> getReportClass() {
        return KSCommissionTradesReport.class;
    }


    @Override
    public String getSection() {
        return Section.MKR.getKey();
    }

    @Override
    protected void collect(EmptyParams params) {
        // Today's date is read once, so the query window and the due or awaiting status split
        // below compare against the same day.
        LocalDate nowDate = LocalDate.now();
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();

        String sql = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.TS_T).build();
        // The value-date and refund-date bounds are inclusive. For example, a registry with value
        // date yesterday and refund date today is selected.
        ImdgPredicate finalPredicate = pb.and(
                pb.sql(sql),
                pb.greatEqual("refundDate", nowDate),
                pb.lessEqual("valueDate", nowDate),
                pb.in("sessionType",
                        SessionType.XDEP.getKey(),
                        SessionType.FINL.getKey(),
                        SessionType.MEDM.getKey()
                )
        );
        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(finalPredicate);

        log.debug("Found {} Registry by query: {}", registries.size(), finalPredicate);

        int cap = registries.size();
        rows = new ArrayList<>(cap);
        for (Registry registry : registries) {
            // Entries whose value date equals their settlement date never produce a row; this
            // check runs outside the try block.
            if (registry.getValueDate().equals(registry.getSettlementDate())) {
                continue;
            }
            // The trading date is required because it becomes the row's agreement date.
            if (registry.getTradingDate() == null) {
                log.warn("For registry id = {} field TradingDate was null, registry was skipped",
                        registry.getId());
                continue;
            }
            try {
                // The registry unit decides the firm codes. With X, only the initiator is set,
                // from the registry's trading code. With T, the firm id is the clearing code and
                // the initiator is the counterparty company's trading code when that company is
                // found. With any other unit, both codes stay null.
                RegistryUnit registryUnit = IEnumKey.getEnumByKey(RegistryUnit.class, registry.getRegistryUnit());
                var company = companyImdg.getSingleObjectByID(registry.getCompanyId());
                if (company == null) {
                    log.warn("For registry id = {} company with id = {} not found, registry was skipped",
                            registry.getId(), registry.getCompanyId());
                    continue;
                }
                if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
                    log.debug("Company not active, registry[{}] skip.", registry.getId());
                    continue;
                }

                String firmId = null;
                String firmIdInitiator = null;
                if (registryUnit == RegistryUnit.X) {
                    firmIdInitiator = registry.getTradingCode();
                } else if (registryUnit == RegistryUnit.T) {
                    firmId = registry.getClearingCode();
                    if (registry.getCounterPartyId() != null) {
                        var companyForInitiator = companyImdg.getSingleObjectByID(registry.getCounterPartyId());
                        if (companyForInitiator != null) {
                            firmIdInitiator = companyForInitiator.getTradingCode();
                        } else {
                            log.warn("For registry id = {} can't find Company id = {}, can't set FIRM_ID_INITIATOR",
                                    registry.getId(), registry.getCounterPartyId());
                        }
                    }
                }

                String execStatus = null;
                // CLRD and FAIL each map to a fixed text. MNG and PROC split on the settlement
                // date: a date after today gives the not-yet-due text, and today or earlier gives
                // the awaiting text. Any other status leaves execStatus null.
                RegistryStatus registryStatus = IEnumKey.getEnumByKey(RegistryStatus.class, registry.getRegistryStatus());
                if (registryStatus == RegistryStatus.CLRD) {
                    execStatus = "Исполнен";
                } else if (registryStatus == RegistryStatus.FAIL) {
                    execStatus = "Не исполнен";
                } else if (registryStatus == RegistryStatus.MNG || registryStatus == RegistryStatus.PROC){
                    if (registry.getSettlementDate() == null) {
                        log.warn("Can't define status: registry.settlementDate is null. Registry was skipped");
                        continue;
                    } else if (registry.getSettlementDate().isAfter(nowDate)) {
                        execStatus = "Срок исполнения не наступил";
                    } else {
                        execStatus = "Ожидает исполнения";
                    }
                }

                // The agreement number is the contract text before the first "~", so "AB12~7"
                // becomes "AB12". The postfix field keeps the whole contract string unchanged.
                String agreementNumber = registry.getContract();
                if (agreementNumber != null && agreementNumber.contains("~")) {
                    agreementNumber = agreementNumber.substring(0, agreementNumber.indexOf("~"));
                }
                String agreementNumberPostfix = registry.getContract();

                // class code defaults to XMNSKFLO, taken from the matching ExecutionDeposit if one exists
                String classCode = MarketCode.XMNSKFLO.getKey();
                pb = executionDepositImdg.predicateBuilder();
                // ExecutionDeposits are matched on exchangeExecutionId equal to the registry's
                // group id with a market present. When several match, the first returned by the
                // collection's iterator supplies the class code. When none match, XMNSKFLO stays.
                var executionDeposits = executionDepositImdg.getCollectionObjectsByPredicate(pb.and(
                        pb.equals("exchangeExecutionId", registry.getGroupId()),
                        pb.notNull("market")
                ));
                if (!executionDeposits.isEmpty()) {
                    if (executionDeposits.size() > 1) {
                        log.warn("ExecutionDeposit[exchangeExecutionId = {}].size > 1, use first", registry.getGroupId());
                    }
                    var executionDeposit = executionDeposits.iterator().next();
                    classCode = executionDeposit.getMarket();
                }

                String account = null;
                // An account type of Clrn takes the registry's own account, Info takes the
                // looked-up analytic account, and any other type leaves the account null.
                AccountType accountType = IEnumKey.getEnumByKey(AccountType.class, registry.getAccountType());
                if (accountType == AccountType.Clrn) {
                    account = registry.getAccount();
                } else if (accountType == AccountType.Info) {
                    // analytic account of the company with id 1
                    Account accountFromImdg = accountImdg.getFirstObjectByFieldValues(Map.of(
                            "accountType", AccountType.Anlt.getKey(),
                            "companyId", 1L
                    ));
                    account = accountFromImdg.getAccount();
                }

                String tkrInitiator = null;
                String accountInitiator = null;
                // initiator's TKR and account come from the counterparty's TM_T registry of the same group
                ImdgPredicate tmtPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.TM_T).buildPredicate(pb);
                // The counterparty entry must name this registry's company as its counterparty,
                // share the group id and carry the TM_T code. If none is found, both initiator
                // fields stay null.
                Registry tmtRegistry = registryImdg.getFirstObjectByPredicate(pb.and(
                        pb.equals("counterPartyId", registry.getCompanyId()),
                        pb.equals("groupId", registry.getGroupId()),
                        tmtPredicate
                ));
                if (tmtRegistry != null) {
                    tkrInitiator = tmtRegistry.getTradingClearingRegistry();
                    // accountType is reused here for the TM_T entry and follows the same Clrn and
                    // Info mapping as the main account.
                    accountType = IEnumKey.getEnumByKey(AccountType.class, tmtRegistry.getAccountType());
                    if (accountType == AccountType.Clrn) {
                        accountInitiator = tmtRegistry.getAccount();
                    } else if (accountType == AccountType.Info) {
                        // analytic account of the company with id 1
                        Account accountFromImdg = accountImdg.getFirstObjectByFieldValues(Map.of(
                                "accountType", AccountType.Anlt.getKey(),
                                "companyId", 1L
                        ));
                        accountInitiator = accountFromImdg.getAccount();
                    }
                }

                // The session is always looked up, but its id and date reach the row only when the
                // status is not MNG or PROC, so pending rows show no session. The date is the
                // session's creation instant converted to the report zone.
                var session = sessionImdg.getSingleObjectByID(registry.getSessionId());
                LocalDateTime sessionDate = null;
                Long sessionId = null;
                if (registryStatus != RegistryStatus.MNG && registryStatus != RegistryStatus.PROC) {
                    sessionId = registry.getSessionId();
                    if (session != null) {
                        sessionDate = LocalDateTime.ofInstant(session.getCreated(), getReportZoneId());
                    }
                }

                KSCommissionTradesReport ksCommissionTradesReport = new KSCommissionTradesReport();
                ksCommissionTradesReport.setFirmId(firmId);
                ksCommissionTradesReport.setFirmIdInitiator(firmIdInitiator);
                String secCode = registry.getContract();
                // The security code is the contract text before the first "/", so "XYZ/3M" becomes
                // "XYZ". A contract without "/" is used whole.
                if (secCode != null && secCode.contains("/")) {
                    secCode = secCode.substring(0, secCode.indexOf("/"));
                }
                ksCommissionTradesReport.setSecCode(secCode);
                ksCommissionTradesReport.setClassCode(classCode);
                ksCommissionTradesReport.setAgreementNumber(agreementNumber);
                ksCommissionTradesReport.setAgreementNumberPostfix(agreementNumberPostfix);
                ksCommissionTradesReport.setAgreementDate(registry.getTradingDate());
                // The sum is the balance with its sign flipped, so a balance of -1500.00 is
                // reported as 1500.00, and a null balance stays null.
                ksCommissionTradesReport.setSum(registry.getBalance() != null ? registry.getBalance().negate() : null);
                ksCommissionTradesReport.setRepaymDate(registry.getRefundDate());
                ksCommissionTradesReport.setExecStatus(execStatus);
                ksCommissionTradesReport.setAgreementSettlementDate(registry.getValueDate());
                ksCommissionTradesReport.setTrId(registry.getGroupId());
                ksCommissionTradesReport.setTkr(registry.getTradingClearingRegistry());
                ksCommissionTradesReport.setAccount(account);
                ksCommissionTradesReport.setSessionId(sessionId);
                ksCommissionTradesReport.setSessionDate(sessionDate);
                ksCommissionTradesReport.setTkrInitiator(tkrInitiator);
                ksCommissionTradesReport.setAccountInitiator(accountInitiator);
                rows.add(ksCommissionTradesReport);
            } catch (Throwable e) {
                log.error("Can't create report row for registry (id = %d), skipped"
                        .formatted(registry.getId()), e);
            }
        }
    }

    /**
     * Removes the first six and the last two characters. A 12-character id "AAAAAAXYZWBB" gives
     * "XYZW", an id of exactly 8 characters gives an empty string, and an id shorter than 8
     * characters gives null.
     */
    private String extractPartAgreementNumber(String groupId) {
        if (groupId.length() < 8) {
            return null;
        }
        int datePartLength = 6;  // вычитаем 6 первых символов
        int marketIdPartLength = 2; // последние 2 символа marketID вычитем их, чтобы получить часть номера договора
        return groupId.substring(datePartLength, groupId.length() - marketIdPartLength);
    }



}
