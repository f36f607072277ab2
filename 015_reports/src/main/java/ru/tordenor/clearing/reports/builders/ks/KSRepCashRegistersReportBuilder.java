/*
 * Builds one cash register report row for each AM_T registry that has a trading clearing registry,
 * has account type Clrn or Info, and belongs to a company whose workflow status is Active. collect
 * fills the rows field, and getRows returns it, so collect has to run before the CSV base class
 * reads rows. For each registry the row starts from the opening balance. It adds the day's change,
 * which is the CM_T sum minus the LM_T sum minus the DM_X sum, and then adds the DM_I credits and
 * debits to get the closing balance. A registry whose row throws is logged and left out, and the
 * loop moves on to the next one.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.platform.dictionary.RegistryCodeDictionary;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSRepCashRegistersReport;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.SessionType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class KSRepCashRegistersReportBuilder extends CSVReportBuilder<EmptyParams, KSRepCashRegistersReport> {

  private final Imdg<Registry> registryImdg;
  private final Imdg<Company> companyImdg;

  private final Imdg<RegistryCodeDictionary> registryCodeDictionaryImdg;
  private final Imdg<Session> sessionImdg;
  private final Imdg<Account> accountImdg;
  private final Imdg<ClearingMemberCategory> clearingMemberCategoryImdg;


  /**
   * Holds the result of the last collect call and is replaced on each call; it stays null until
   * collect has run once.
   */
  private List<KSRepCashRegistersReport> rows = null;


  public KSRepCashRegistersReportBuilder(
          ImdgProvider imdgProvider) {
    // Each store is looked up by its map name once, in the constructor, and the same handle is
    // reused by every collect call.
    this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
    this.registryCodeDictionaryImdg = imdgProvider.getImdg("Map_RegistryCodeDictionary", RegistryCodeDictionary.class);
    this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
    this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
    this.clearingMemberCategoryImdg = imdgProvider.getImdg("Map_ClearingMemberCategory", ClearingMemberCategory.class);
  }

  @Override
  protected List<KSRepCashRegistersReport> getRows() {
    return rows;
  }

  @Override
  public ReportBuilderType getReportType() {
    return ReportBuilderType.KS_REP_CASH_REGISTERS;
  }


  @Override
  public ReportKeys getReportKey() {
    return ReportKeys.KS_REP_CASH_REGISTERS;
  }

  @Override
  public Class<EmptyParams> getParamsClass() {
    return EmptyParams.class;
  }

  @Override
  public Class<KSRepCashRegistersReport> getReportClass() {
    return KSRepCashRegistersReport.class;
  }

  @Override
  protected void collect(EmptyParams params) {

    // nowDate uses the system zone, and the add/withdraw window below covers that same day in the
    // system zone.
    final LocalDate nowDate = LocalDate.now();


    // This one predicate builder is reused for the top-level query and for every per-registry
    // query inside the loop below.
    ImdgPredicateBuilder pb = registryImdg.predicateBuilder();

    //@formatter:off
    ImdgPredicate registryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AM_T).buildPredicate(pb);
    // Picks AM_T registries that carry a trading clearing registry and whose account type key is
    // either Clrn or Info; other account types never produce a row.
    ImdgPredicate finalPredicate =  pb.and(
            pb.notNull( Registry.Fields.tradingClearingRegistry ),
            registryPredicate,
            pb.or(
              pb.equals(Registry.Fields.accountType, AccountType.Clrn.getKey()),
              pb.equals(Registry.Fields.accountType, AccountType.Info.getKey())
            )
    );
    //@formatter:on
    Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(finalPredicate);
    log.debug("Found {} Registry by query: {}", registries.size(), finalPredicate);
    // Sized to the registry count, which is an upper bound, because skipped registries add no row.
    rows = new ArrayList<>(registries.size());
    for (Registry registry : registries) {
      try {

        // A missing company is logged and skipped, while an inactive company below is skipped
        // without a log line.
        Company company = companyImdg.getSingleObjectByID(registry.getCompanyId());
        if (company == null) {
          log.warn("For registry id = {} company with id = {} not found, registry was skipped", registry.getId(), registry.getCompanyId());
          continue;
        }
        if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
          continue;
        }

        String account = null;
        // For Clrn the registry's own account is used. For Info the account comes from the first
        // Anlt account for company id 1 whose currency matches the registry's security symbol. For
        // any other type, or when no such account is found, the account stays null.
        AccountType accountType = IEnumKey.getEnumByKey(AccountType.class, registry.getAccountType());
        if (accountType == AccountType.Clrn) {
          account = registry.getAccount();
        } else if (accountType == AccountType.Info) {
          Account accountFromIMDG = this.accountImdg.getFirstObjectByFieldValues(Map.of(
                  "companyId", 1L,
                  "accountType", AccountType.Anlt.getKey(),
                  "currency", registry.getSecuritySymbol()
          ));
          if (accountFromIMDG != null) {
            account = accountFromIMDG.getAccount();
          }
        }
        KSRepCashRegistersReport ksRepCashRegistersReport = new KSRepCashRegistersReport();

        ksRepCashRegistersReport.setFirmId(registry.getTradingCode());
        ksRepCashRegistersReport.setAccount(account);
        ksRepCashRegistersReport.setTkr(registry.getTradingClearingRegistry());
        ksRepCashRegistersReport.setDate(nowDate);
        ksRepCashRegistersReport.setRegisterCode(registry.getRegistryCode());

        // A null opening balance counts as zero so that the closing balance sum below never starts
        // from null.
        final BigDecimal openBalance = registry.getOpenBalance() != null ? registry.getOpenBalance() : BigDecimal.ZERO;
        ksRepCashRegistersReport.setOpenBalance(openBalance);
        ksRepCashRegistersReport.setRemarks(null); //Требует доработки
        ksRepCashRegistersReport.setTradeNum(null);//Требует доработки

        // The register name stays unset when no dictionary entry has this registry code.
        RegistryCodeDictionary registryCodeDictionary = registryCodeDictionaryImdg
          .getFirstObjectByFieldValues(Map.of("code", registry.getRegistryCode()));
        if (registryCodeDictionary != null) {
          ksRepCashRegistersReport.setRegisterName(registryCodeDictionary.getName());
        }

        //Изменения за день

        Collection<Session> sessionsForDay = sessionImdg
                .getCollectionObjectsByFieldValues(Map.of("clearingDate", nowDate));
        // Sessions with today's clearing date are re-read for every registry.
        Long[] sessionIds = sessionsForDay
                .stream()
                .map(TordenorObjectBase::getId)
                .toArray(Long[]::new);

        // CM_T registries must be in a session cleared today, must have status CLRD, and must
        // match this registry on trading code, company and account.
        ImdgPredicate cmtPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.CM_T).buildPredicate(pb);
        Collection<Registry> cmtRegistries = registryImdg.getCollectionObjectsByPredicate(
                pb.and(cmtPredicate
                        , pb.in(Registry.Fields.sessionId, sessionIds)
                        , pb.equals(Registry.Fields.tradingCode, registry.getTradingCode())
                        , pb.equals(Registry.Fields.companyId, registry.getCompanyId())
                        , pb.equals(Registry.Fields.account, registry.getAccount())
                        , pb.equals(Registry.Fields.registryStatus, RegistryStatus.CLRD.getKey())
                ));

        // LM_T registries use the same session, trading code, company, account and CLRD filters as
        // the CM_T query.
        ImdgPredicate lmtPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.LM_T).buildPredicate(pb);
        Collection<Registry> lmtRegistries = registryImdg.getCollectionObjectsByPredicate(
                pb.and(lmtPredicate
                        , pb.in(Registry.Fields.sessionId, sessionIds)
                        , pb.equals(Registry.Fields.tradingCode, registry.getTradingCode())
                        , pb.equals(Registry.Fields.companyId, registry.getCompanyId())
                        , pb.equals(Registry.Fields.account, registry.getAccount())
                        , pb.equals(Registry.Fields.registryStatus, RegistryStatus.CLRD.getKey())
                ));

        // Collects only the contracts of CM_T registries that pass the category filter, and these
        // contracts then limit the DM_X query.
        Set<String> contracts = new HashSet<>();
        BigDecimal cmtBalanceSum = BigDecimal.ZERO;
        for (Registry cmtRegistry : cmtRegistries) {
          Long counterPartyId = cmtRegistry.getCounterPartyId();
          if (counterPartyId != null) {
            Collection<ClearingMemberCategory> clearingMemberCategory =
                    clearingMemberCategoryImdg.getCollectionObjectsByFieldValues(Map.of("companyId", counterPartyId));
            if (!clearingMemberCategory.isEmpty()) {
              ClearingMemberCategory next = clearingMemberCategory.iterator().next();
              ClearingCategory category = IEnumKey.getEnumByKey(ClearingCategory.class, next.getClearingMemberCategory());
              SessionType sessionType = IEnumKey.getEnumByKey(SessionType.class, cmtRegistry.getSessionType());
              if (category == ClearingCategory.I && sessionType == SessionType.XDEP) {
                continue;
              }
            }
          }
          BigDecimal balance = cmtRegistry.getBalance();
          cmtBalanceSum = cmtBalanceSum.add(balance);
          contracts.add(cmtRegistry.getContract());
        }

        //DMX статус OK
        ImdgPredicate dmxPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DM_X).buildPredicate(pb);
        // DM_X registries must have status OK, must match trading code, company and account, and
        // must carry one of the contracts gathered above.
        Collection<Registry> dmxRegistries = registryImdg.getCollectionObjectsByPredicate(
                pb.and(dmxPredicate
                        , pb.in(Registry.Fields.contract, contracts.toArray(new String[0]))
                        , pb.equals(Registry.Fields.tradingCode, registry.getTradingCode())
                        , pb.equals(Registry.Fields.companyId, registry.getCompanyId())
                        , pb.equals(Registry.Fields.account, registry.getAccount())
                        , pb.equals(Registry.Fields.registryStatus, RegistryStatus.OK.getKey())
                ));


        BigDecimal dmxBalanceSum = dmxRegistries
                .stream()
                .map(Registry::getBalance)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal lmtBalanceSum = lmtRegistries
                .stream()
                .filter(reg -> {
                  Long counterPartyId = reg.getCounterPartyId();
                  if (counterPartyId != null) {
                    Collection<ClearingMemberCategory> clearingMemberCategory =
                            clearingMemberCategoryImdg.getCollectionObjectsByFieldValues(Map.of("companyId", counterPartyId));
                    if (!clearingMemberCategory.isEmpty()) {
                      ClearingMemberCategory next = clearingMemberCategory.iterator().next();
                      ClearingCategory category = IEnumKey.getEnumByKey(ClearingCategory.class, next.getClearingMemberCategory());
                      SessionType sessionType = IEnumKey.getEnumByKey(SessionType.class, reg.getSessionType());
                      if (category == ClearingCategory.I && sessionType == SessionType.XDEP) {
                        return false;
                      }
                    }
                  }
                  return true;
                })
                .map(Registry::getBalance)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Example: CM_T sum 50, LM_T sum 20 and DM_X sum 5 give a change balance of 25.
        ksRepCashRegistersReport.setChangeBalance(cmtBalanceSum.subtract(lmtBalanceSum).subtract(dmxBalanceSum));

        //Поступило/списано
        ImdgPredicate registriesForAddWithdrawPredicate = RegistryCodeSqlBuilder
                .getInstance(RegistryTradingParams.DM_I).buildPredicate(pb);
        // DM_I registries with status OK updated within nowDate in the system zone, from midnight
        // inclusive to the next midnight exclusive. At 15:40 the window runs from 00:00 that
        // day to 00:00 the next. They must share the security, account id and company.
        Collection<Registry> registriesForAddWithdraw = registryImdg.getCollectionObjectsByPredicate(
                pb.and(
                        registriesForAddWithdrawPredicate,
                        pb.equals(Registry.Fields.securityId, registry.getSecurityId()),
                        pb.equals(Registry.Fields.accountId, registry.getAccountId()),
                        pb.equals(Registry.Fields.companyId, registry.getCompanyId()),
                        pb.equals(Registry.Fields.registryStatus, RegistryStatus.OK.getKey()),
                        pb.greatEqual(Registry.Fields.updated, TimeUtil.localDateToInstant(nowDate)),
                        pb.less(Registry.Fields.updated, TimeUtil.localDateToInstant(nowDate.plusDays(1))),
                        pb.notNull(Registry.Fields.balance)
                ));
        // The notNull balance condition in the query means each matched registry adds a non-null
        // value here.
        BigDecimal addWithdraw = BigDecimal.ZERO;
        for (Registry currRegistry : registriesForAddWithdraw) {
          addWithdraw = addWithdraw.add(currRegistry.getBalance());
        }
        ksRepCashRegistersReport.setAddWithdraw(addWithdraw);

        // Continuing the example: an opening balance of 100, a change of 25 and an add/withdraw of
        // 10 give a closing balance of 135.
        BigDecimal closeBalance = ksRepCashRegistersReport.getOpenBalance()
                .add(ksRepCashRegistersReport.getChangeBalance())
                .add(ksRepCashRegistersReport.getAddWithdraw());

        ksRepCashRegistersReport.setCloseBalance(closeBalance);
        ksRepCashRegistersReport.setCurrency(registry.getSecuritySymbol());

        rows.add(ksRepCashRegistersReport);
      } catch (Throwable e) {
        // Catching Throwable keeps one bad registry from stopping the report; rows already added
        // are kept.
        log.error("Can't create report row for registry (id = %d), skipped".formatted(registry.getId()), e);
      }
    }
  }
}
