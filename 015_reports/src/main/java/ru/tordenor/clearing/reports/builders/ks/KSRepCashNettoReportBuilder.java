/*
 * Builds the cash netting CSV rows for the requested sessions, or for today's sessions when none
 * are passed, from today's CM_T and LM_T registries on clearing or info accounts. collect queries
 * the registry map and groups the registries by PairRegistryId. It checks that each group's C and
 * L entries share one trading code and one trading clearing registry, then sums their balances
 * into up to three rows per group: a value row, an obligation/requirement row and a currency
 * netting row. The rows field holds the result of the last collect call, and getRows returns it to
 * the CSVReportBuilder base.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.PairRegistryId;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.builders.bean.KSRepCashNettoReport;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

@Component
public class KSRepCashNettoReportBuilder extends CSVReportBuilder<SessionIdParam, KSRepCashNettoReport> {

    /**
     * IMDG maps looked up by name once in the constructor; collect reads the registry, session and
     * account maps.
     */
    private final Imdg<Registry> registryImdg;
    private final Imdg<Session> sessionImdg;
    private final Imdg<Account> accountImdg;
    private final Imdg<CurrencyPairDictionary> currencyPairDictionaryImdg;
    private final Imdg<CurrencyPairSecurity> currencyPairSecurityImdg;

    /**
     * Result of the most recent collect call, null until collect has run; each call replaces the
     * list, so getRows reflects only the last parameters used.
     */
    private List<KSRepCashNettoReport> rows = null;

    public KSRepCashNettoReportBuilder(ImdgProvider imdgProvider) {
        registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        currencyPairDictionaryImdg = imdgProvider.getImdg("Map_CurrencyPairDictionary", CurrencyPairDictionary.class);
        currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
    }

    @Override
    protected List<KSRepCashNettoReport> getRows() {
        return rows;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.KS_REP_CASH_NETTO;
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_REP_CASH_NETTO;
    }

    @Override
    public Class<SessionIdParam> getParamsClass() {
        return SessionIdParam.class;
    }

    @Override
    public Class<KSRepCashNettoReport> getReportClass() {
        return KSRepCashNettoReport.class;
    }

    @Override
    protected void collect(SessionIdParam params) {
        // Taken once per collect in the system default zone, so the clearingDate filter, the date
        // column and trExecDate all carry the same day.
        LocalDate nowDate = LocalDate.now();

        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();

        // SQL fragment that restricts registries to the CM_T and LM_T trading parameter codes; it
        // is attached to the predicate through pb.sql.
        String sql = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.CM_T, RegistryTradingParams.LM_T).build();

        List<Long> sessionIds = params.getSessionId();
        // A null or empty session list means today's sessions from the session map rather than no
        // sessions.
        if (sessionIds == null || sessionIds.isEmpty()) {
            sessionIds = getSessionIdsForCurrentDate(sessionImdg);
        }

        // All conditions must hold: the session is in the list, the clearing date is today, the
        // code is CM_T or LM_T, the account type is Clrn or Info, and the account is present.
        ImdgPredicate finalPredicate = pb.and(
                pb.in("sessionId", sessionIds.toArray(new Long[0])),
                pb.equals("clearingDate", nowDate),
                pb.sql(sql),
                pb.or(
                        pb.equals("accountType", AccountType.Clrn.getKey()),
                        pb.equals("accountType", AccountType.Info.getKey())
                ),
                pb.notNull("account")
        );

        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(finalPredicate);
        log.debug("Found {} Registry by query: {}", registries.size(), finalPredicate);

        // Each group holds the registries whose PairRegistryId keys are equal; that key exposes
        // the account and session id used in the logs. The list is sized to the group count, but
        // one group can add up to three rows.
        Map<PairRegistryId, List<Registry>> registryMap = registries.stream().collect(Collectors.groupingBy(PairRegistryId::new));
        rows = new ArrayList<>(registryMap.size());

        for (Map.Entry<PairRegistryId, List<Registry>> entry : registryMap.entrySet()) {
            PairRegistryId pairRegistryId = entry.getKey();
            List<Registry> groupedRegistry = entry.getValue();
            // Failures are contained per group: any exception is logged with the group's registry
            // ids and the loop moves on to the next group. Rows added for that group before the
            // failure stay in the list.
            try {
                if (groupedRegistry.isEmpty()) {
                    log.warn("Empty LM_T and CM_T registries for account = {} and session_id = {}. Registries with id = [{}] was skipped",
                            pairRegistryId.getAccount(),
                            pairRegistryId.getSessionId(),
                            groupedRegistry.stream().map(r -> String.valueOf(r.getId())).collect(Collectors.joining(", "))
                    );
                    continue;
                }

                List<Registry> cmtRegistries = new ArrayList<>();
                List<Registry> lmtRegistries = new ArrayList<>();
                // Ends as the last registry of the group, whatever its designation; its trading
                // code, session, account, clearing registry and symbol fill the fields shared by
                // all rows of the group.
                Registry registry = null;
                for (Registry currRegistry : groupedRegistry) {
                    registry = currRegistry;

                    // Registries designated neither L nor C join neither list, so they add no
                    // amounts.
                    if (RegistryDesignation.L.equalsByKey(currRegistry.getRegistryDesignation())) {
                        lmtRegistries.add(currRegistry);
                    }

                    if (RegistryDesignation.C.equalsByKey(currRegistry.getRegistryDesignation())) {
                        cmtRegistries.add(currRegistry);
                    }
                }
                boolean invalid = false;

                // Without any C or L registry there is nothing to validate; all flags then stay
                // false, and the group yields no rows.
                if (!cmtRegistries.isEmpty() || !lmtRegistries.isEmpty()) {
                    String sourceTradingCode = null;
                    String sourceTkr = null;

                    if (!cmtRegistries.isEmpty()) {
                        Registry next = cmtRegistries.iterator().next();
                        sourceTradingCode = next.getTradingCode();
                        sourceTkr = next.getTradingClearingRegistry();
                    }

                    // When both kinds are present, the first L registry overrides the C reference.
                    // Both loops compare against this one reference, so every C and L entry must
                    // match it. For example, C with code A and L with code B makes the C loop
                    // fail.
                    if (!lmtRegistries.isEmpty()) {
                        Registry next = lmtRegistries.iterator().next();
                        sourceTradingCode = next.getTradingCode();
                        sourceTkr = next.getTradingClearingRegistry();
                    }

                    for (Registry currRegistry : cmtRegistries) {
                        if (!Objects.equals(sourceTradingCode, currRegistry.getTradingCode())) {
                            invalid = true;
                            log.warn("Invalid CM_T registries set, tradingCode not equals. Registries was skipped");
                            break;
                        }
                        if (!Objects.equals(sourceTkr, currRegistry.getTradingClearingRegistry())) {
                            invalid = true;
                            log.warn("Invalid CM_T registries set, tradingClearingRegistry not equals. Registries was skipped");
                            break;
                        }
                    }

                    for (Registry currRegistry : lmtRegistries) {
                        if (!Objects.equals(sourceTradingCode, currRegistry.getTradingCode())) {
                            invalid = true;
                            log.warn("Invalid LM_T registries set, tradingCode not equals. Registries was skipped");
                            break;
                        }
                        if (!Objects.equals(sourceTkr, currRegistry.getTradingClearingRegistry())) {
                            invalid = true;
                            log.warn("Invalid CM_T registries set, tradingClearingRegistry not equals. Registries was skipped");
                            break;
                        }
                    }

                    // One mismatch drops the whole group, not just the offending registry.
                    if (invalid) {
                        continue;
                    }
                }

                // A missing session or a missing creation time only leaves sessionDate unset; the
                // row is still produced.
                Session session = sessionImdg.getSingleObjectByID(registry.getSessionId());

                KSRepCashNettoReport ksRepCashNettoReport = new KSRepCashNettoReport();

                ksRepCashNettoReport.setFirmId(registry.getTradingCode());

                ksRepCashNettoReport.setSessionId(registry.getSessionId());

                if (session != null && session.getCreated() != null) {
                    ksRepCashNettoReport.setSessionDate(LocalDateTime.ofInstant(session.getCreated(), getReportZoneId()));
                }

                String account = null;
                // The account column depends on the account type. For Info, if no matching
                // analytic account is found, the column stays null.
                AccountType accountType = IEnumKey.getEnumByKey(AccountType.class, registry.getAccountType());
                if (accountType == AccountType.Clrn) {
                    account = registry.getAccount();
                } else if (accountType == AccountType.Info) {
                    // Info registries are reported under the analytic account of company 1
                    Account accountFromIMDG = accountImdg.getFirstObjectByFieldValues(Map.of(
                            "companyId", 1L,
                            "accountType", AccountType.Anlt.getKey()
                    ));
                    if (accountFromIMDG != null) {
                        account = accountFromIMDG.getAccount();
                    }
                }
                ksRepCashNettoReport.setAccount(account);

                ksRepCashNettoReport.setTkr(registry.getTradingClearingRegistry());
                ksRepCashNettoReport.setDate(nowDate);

                // Each flag records whether any registry reached its bucket, so a bucket that sums
                // to zero still yields a row when it had contributors.
                BigDecimal cmtCurrencyNetto = BigDecimal.ZERO;
                BigDecimal lmtCurrencyNetto = BigDecimal.ZERO;
                BigDecimal cmtBalance = BigDecimal.ZERO;
                BigDecimal lmtBalance = BigDecimal.ZERO;
                BigDecimal oblValue = BigDecimal.ZERO;
                BigDecimal reqValue = BigDecimal.ZERO;
                boolean withValue = false;
                boolean withOblReqValue = false;
                boolean withCurrencyNetto = false;

                // A registry's session type routes it to a bucket, in addition to its section.
                Set<SessionType> sessionTypeForValue = Set.of(SessionType.IPOT, SessionType.TRDT, SessionType.LIQU, SessionType.IPOB, SessionType.IPO0);
                Set<SessionType> sessionTypeForOblReqValue = Set.of(SessionType.FINL, SessionType.MEDM, SessionType.XDEP);

                // Registries with a null balance are ignored. A C registry is added to every
                // bucket whose condition it meets, so a FOND-section registry with session type
                // FINL counts in both cmtBalance and reqValue.
                for (Registry cmtRegistry : cmtRegistries) {
                    if (cmtRegistry.getBalance() != null) {
                        SessionType sessionType = IEnumKey.getEnumByKey(SessionType.class, cmtRegistry.getSessionType());
                        Section section = IEnumKey.getEnumByKey(Section.class, cmtRegistry.getSection());

                        if (section == Section.FOND || sessionTypeForValue.contains(sessionType)) {
                            cmtBalance = cmtBalance.add(cmtRegistry.getBalance());
                            withValue = true;
                        }
                        if (section == Section.MKR || sessionTypeForOblReqValue.contains(sessionType)) {
                            reqValue = reqValue.add(cmtRegistry.getBalance());
                            withOblReqValue = true;
                        }
                        if (section == Section.CURR || sessionType == SessionType.CURR) {
                            cmtCurrencyNetto = cmtCurrencyNetto.add(cmtRegistry.getBalance());
                            withCurrencyNetto = true;
                        }
                    }
                }

                // Mirrors the C loop: L balances feed lmtBalance, oblValue and lmtCurrencyNetto,
                // while C balances feed cmtBalance, reqValue and cmtCurrencyNetto.
                for (Registry lmtRegistry : lmtRegistries) {
                    if (lmtRegistry.getBalance() != null) {
                        SessionType sessionType = IEnumKey.getEnumByKey(SessionType.class, lmtRegistry.getSessionType());
                        Section section = IEnumKey.getEnumByKey(Section.class, lmtRegistry.getSection());

                        if (section == Section.FOND || sessionTypeForValue.contains(sessionType)) {
                            lmtBalance = lmtBalance.add(lmtRegistry.getBalance());
                            withValue = true;
                        }
                        if (section == Section.MKR || sessionTypeForOblReqValue.contains(sessionType)) {
                            oblValue = oblValue.add(lmtRegistry.getBalance());
                            withOblReqValue = true;
                        }
                        if (section == Section.CURR || sessionType == SessionType.CURR) {
                            lmtCurrencyNetto = lmtCurrencyNetto.add(lmtRegistry.getBalance());
                            withCurrencyNetto = true;
                        }
                    }
                }

                // C minus L. For example, C balances of 100 and L balances of 30 give 70. It is
                // always computed, but written only when withValue is set.
                BigDecimal value = cmtBalance.subtract(lmtBalance);

                ksRepCashNettoReport.setLotCurrency(registry.getSecuritySymbol());

                if (withValue) {
                    // Each row starts as cloneWithoutValues of the shared template and then
                    // receives only its own amounts, so the three rows carry the same identifying
                    // fields with different figures.
                    KSRepCashNettoReport withoutValueClone = ksRepCashNettoReport.cloneWithoutValues();
                    withoutValueClone.setValue(value);

                    rows.add(withoutValueClone);
                }

                if (withOblReqValue) {
                    KSRepCashNettoReport withoutValueClone = ksRepCashNettoReport.cloneWithoutValues();
                    withoutValueClone.setOblValue(oblValue);
                    withoutValueClone.setReqValue(reqValue);

                    rows.add(withoutValueClone);
                }


                // The net currency amount is C minus L, computed the same way as value; only this
                // row gets trExecDate.
                if (withCurrencyNetto) {
                    KSRepCashNettoReport withoutValueClone = ksRepCashNettoReport.cloneWithoutValues();
                    withoutValueClone.setCurrencyNetto(cmtCurrencyNetto.subtract(lmtCurrencyNetto));
                    withoutValueClone.setTrExecDate(nowDate);

                    rows.add(withoutValueClone);
                }
            } catch (Throwable e) {
                // Uses String.formatted with %s instead of a logger placeholder, and passes the
                // exception as the last argument so its stack trace is logged.
                log.error("Can't create report row for registries (id = [%s]), row was skipped".formatted(
                                groupedRegistry
                                        .stream()
                                        .map(r -> String.valueOf(r.getId()))
                                        .collect(Collectors.joining(", "))),
                        e
                );
            }
        }
    }
}
