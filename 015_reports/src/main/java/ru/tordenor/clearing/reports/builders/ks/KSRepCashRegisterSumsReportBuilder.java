/*
 * Builds the cash register sums CSV rows, one for each DM_I registry with status OK and a trading
 * clearing registry, updated today and belonging to an active company. For each such registry,
 * collect looks up an AM_T registry with the same trading code and account to supply the register
 * code. It resolves the reported account from the account type and turns the balance and update
 * time into row fields. The rows field keeps the last collect result for getRows.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSRepCashRegisterSumsReport;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.OperationType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class KSRepCashRegisterSumsReportBuilder extends CSVReportBuilder<EmptyParams, KSRepCashRegisterSumsReport> {

    private final Imdg<Company> companyImdg;
    private final Imdg<Registry> registryImdg;
    private final Imdg<Account> accountImdg;

    /**
     * Null until collect runs; each call replaces it with a new list.
     */
    private List<KSRepCashRegisterSumsReport> rows = null;

    public KSRepCashRegisterSumsReportBuilder(ImdgProvider imdgProvider) {
        this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
    }

    @Override
    protected List<KSRepCashRegisterSumsReport> getRows() {
        return rows;
    }

    @Override
    public ReportBuilderType getReportType() {
        return ReportBuilderType.KS_REP_CASH_REGISTER_SUMS;
    }

    @Override
    public ReportKeys getReportKey() {
        return ReportKeys.KS_REP_CASH_REGISTER_SUMS;
    }

    @Override
    public Class<EmptyParams> getParamsClass() {
        return EmptyParams.class;
    }

    @Override
    public Class<KSRepCashRegisterSumsReport> getReportClass() {
        return KSRepCashRegisterSumsReport.class;
    }

    @Override
    protected void collect(EmptyParams params) {
        LocalDate nowDate = LocalDate.now();
        ImdgPredicateBuilder pb = registryImdg.predicateBuilder();

        // Predicate built from the DM_I trading parameter code and combined with the time window
        // and status filters below.
        ImdgPredicate registryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_I).buildPredicate(pb);

        // The window runs from midnight of nowDate in the system zone up to, but not including,
        // the next midnight.
        ImdgPredicate finalPredicate = pb.and(
                pb.greatEqual("updated", TimeUtil.localDateToInstant(nowDate)),
                pb.less("updated", TimeUtil.localDateToInstant(nowDate.plusDays(1))),
                pb.equals("registryStatus", RegistryStatus.OK.getKey()),
                pb.notNull("tradingClearingRegistry"),
                registryPredicate
        );

        Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(finalPredicate);

        log.debug("Found {} registries by query: {}", registries.size(), finalPredicate);

        // Sized to the query result; skipped registries leave the list shorter.
        rows = new ArrayList<>(registries.size());

        for (Registry registry : registries) {
            // A missing company is skipped with a warning; a company that is not Active is skipped
            // silently.
            Company company = companyImdg.getSingleObjectByID(registry.getCompanyId());

            if (company == null) {
                log.warn("For registry id = {} company with id = {} not found, registry was skipped", registry.getId(), registry.getCompanyId());
                continue;
            }

            if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
                continue;
            }

            Registry pairRegistry = null;
            // Issues one extra IMDG query per surviving registry. The pair is matched only on
            // trading code, account and the AM_T code, with no date or status condition.
            ImdgPredicate pairRegistryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_T).buildPredicate(pb);

            Collection<Registry> pairRegistries = registryImdg.getCollectionObjectsByPredicate(pb.and(
                    pb.equals("tradingCode", registry.getTradingCode()),
                    pb.equals("account", registry.getAccount()),
                    pairRegistryPredicate
            ));

            if (pairRegistries.isEmpty()) {
                log.warn("Pair AM_T registry for registry (id = {}) not found", registry.getId());
            }

            // If several match, the first in the collection's iteration order is used; if none
            // match, registerCode becomes an empty string.
            pairRegistry = pairRegistries.isEmpty() ? null : pairRegistries.iterator().next();

            if (pairRegistries.size() > 1) {
                log.warn("For registry (id = {}) found > 1 AM_T registry, use first (id = {})", registry.getId(), pairRegistry.getId());
            }

            // Same account rule as the netting report: Clrn keeps its own account, and Info takes
            // the analytic account of company 1. Any other type leaves the account null.
            String account = null;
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

            String firmId = registry.getTradingCode();
            String tkr = registry.getTradingClearingRegistry();
            String tradeNum = null;
            String registerCode = pairRegistry != null ? pairRegistry.getRegistryCode() : "";
            // A null balance is reported as a zero sum, while operType is derived from the raw
            // balance value.
            BigDecimal addSum = registry.getBalance() != null ? registry.getBalance() : BigDecimal.ZERO;
            Instant addTime = registry.getUpdated();
            LocalDate addDate = nowDate;
            OperationType operType = OperationType.forBigDecimal(registry.getBalance());

            KSRepCashRegisterSumsReport ksRepCashRegisterSumsReport = new KSRepCashRegisterSumsReport();

            ksRepCashRegisterSumsReport.setFirmId(firmId);
            ksRepCashRegisterSumsReport.setAccount(account);
            ksRepCashRegisterSumsReport.setTkr(tkr);
            ksRepCashRegisterSumsReport.setTradeNum(tradeNum);
            ksRepCashRegisterSumsReport.setRegisterCode(registerCode);
            ksRepCashRegisterSumsReport.setAddSum(addSum);
            // The update instant is converted to local time in the report zone, whereas addDate is
            // nowDate rather than the date of that instant.
            ksRepCashRegisterSumsReport.setAddTime(LocalTime.ofInstant(addTime, getReportZoneId()));
            ksRepCashRegisterSumsReport.setAddDate(addDate);
            ksRepCashRegisterSumsReport.setOperType(operType.getCode());
            ksRepCashRegisterSumsReport.setCurrency(registry.getSecuritySymbol());

            rows.add(ksRepCashRegisterSumsReport);
        }
    }
}
