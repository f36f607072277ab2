/*
 * Builds depo netting report rows from CS_T and LS_T registries with account type Depo and a
 * non-null account, limited to clearing date today and to the requested session ids. When no
 * session ids are given, the ids from getSessionIdsForCurrentDate are used instead. Registries are
 * grouped by PairRegistry3Id, and each group yields one row whose value is the sum of C-designated
 * balances minus the sum of L-designated balances. collect fills the rows field that getRows
 * returns. A group whose registries disagree on trading code is skipped, and so is a group whose
 * processing throws.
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
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.PairRegistry3Id;
import ru.tordenor.clearing.reports.builders.SessionIdParam;
import ru.tordenor.clearing.reports.builders.bean.KSRepDepoNettoReport;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;

@Component
public class KSRepDepoNettoReportBuilder extends CSVReportBuilder<SessionIdParam, KSRepDepoNettoReport> {

  private final Imdg<Registry> registryImdg;
  private final Imdg<Session> sessionImdg;
  private final Imdg<AccountSymbols> accountSymbolsImdg;


  /**
   * Replaced on each collect call and stays null until collect has run once.
   */
  private List<KSRepDepoNettoReport> rows = null;



  public KSRepDepoNettoReportBuilder(
          ImdgProvider imdgProvider
  ) {
    this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
    this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
    this.accountSymbolsImdg = imdgProvider.getImdg("Map_AccountSymbols", AccountSymbols.class);
  }

  @Override
  protected List<KSRepDepoNettoReport> getRows() {
    return rows;
  }

  @Override
  public ReportBuilderType getReportType() {
    return ReportBuilderType.KS_REP_DEPO_NETTO;
  }

  @Override
  public ReportKeys getReportKey() {
    return ReportKeys.KS_REP_DEPO_NETTO;
  }

  @Override
  public Class<SessionIdParam> getParamsClass() {
    return SessionIdParam.class;
  }

  @Override
  public Class<KSRepDepoNettoReport> getReportClass() {
    return KSRepDepoNettoReport.class;
  }

  @Override
  protected void collect(SessionIdParam params) {

    final LocalDate nowDate = LocalDate.now();

    ImdgPredicateBuilder pb = registryImdg.predicateBuilder();

    // A null or empty session list in the params falls back to the session ids for the current
    // date.
    List<Long> sessionIds = params.getSessionId();
    if (sessionIds == null || sessionIds.isEmpty()) {
      sessionIds = getSessionIdsForCurrentDate(sessionImdg);
    }

    String sql = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.CS_T, RegistryTradingParams.LS_T).build();
    ImdgPredicate finalPredicate =  pb.and(
            pb.in(Registry.Fields.sessionId, sessionIds.toArray(new Long[0])),
            pb.equals(Registry.Fields.clearingDate, nowDate),
            pb.sql(sql),
            pb.equals(Registry.Fields.accountType, AccountType.Depo.getKey()),

            pb.notNull(Registry.Fields.account)
    );


    Collection<Registry> registries = registryImdg.getCollectionObjectsByPredicate(finalPredicate);
    log.debug("Found {} Registry by query: {}", registries.size(), finalPredicate);
    // Registries whose PairRegistry3Id keys are equal land in one list, and each list becomes at
    // most one row.
    Map<PairRegistry3Id, List<Registry>> registryMap = registries.stream()
            .collect(Collectors.groupingBy(PairRegistry3Id::new));
    this.rows = new ArrayList<>(registries.size());




    for (Map.Entry<PairRegistry3Id, List<Registry>> entry : registryMap.entrySet()) {
      PairRegistry3Id pairRegistryId = entry.getKey();
      List<Registry> groupedRegistry = entry.getValue();
      try {

        if (groupedRegistry.isEmpty()) {
          log.warn("Empty LS_T and CS_T registries for {}",pairRegistryId);
          continue;
        }
        List<Registry> cstRegistries = new ArrayList<>();
        List<Registry> lstRegistries = new ArrayList<>();

        // After the loop, registry is the last registry of the group. Its trading code, session,
        // clearing registry, account and security fill the row. A registry designated neither L
        // nor C can still be that last one, yet its balance is not counted.
        Registry registry = null;
        for (Registry currRegistry : groupedRegistry) {
          registry = currRegistry;
          if (RegistryDesignation.L.equalsByKey(currRegistry.getRegistryDesignation())) {
            lstRegistries.add(currRegistry);
          }
          if (RegistryDesignation.C.equalsByKey(currRegistry.getRegistryDesignation())) {
            cstRegistries.add(currRegistry);
          }
        }

        // all CS_T and LS_T registries of the group must share one trading code
        boolean invalid = false;
        // The reference trading code is that of the first L registry when one exists, otherwise
        // that of the first C registry. For example, C codes A and A with L code B give reference
        // B, so the C check finds A and marks the group invalid.
        if (!cstRegistries.isEmpty() || !lstRegistries.isEmpty()) {
          String sourceTradingCode = null;
          if (!cstRegistries.isEmpty()) {
            sourceTradingCode = cstRegistries.iterator().next().getTradingCode();
          }
          if (!lstRegistries.isEmpty()) {
            sourceTradingCode = lstRegistries.iterator().next().getTradingCode();
          }

          for (Registry currRegistry : cstRegistries) {
            if ( !Objects.equals(sourceTradingCode, currRegistry.getTradingCode())) {
              invalid = true;
              log.warn("Invalid CS_T registries set, tradingCode not equals. Registries was skipped");
              break;
            }
          }

          for (Registry currRegistry : lstRegistries) {
            if ( !Objects.equals(sourceTradingCode, currRegistry.getTradingCode())) {
              invalid = true;
              log.warn("Invalid LS_T registries set, tradingCode not equals. Registries was skipped");
              break;
            }
          }

          if (invalid) {
            continue;
          }

        }

        KSRepDepoNettoReport ksRepDepoNettoReport = new KSRepDepoNettoReport();
        ksRepDepoNettoReport.setFirmId(registry.getTradingCode());
        ksRepDepoNettoReport.setSessionId(registry.getSessionId());
        ksRepDepoNettoReport.setTkr(registry.getTradingClearingRegistry());
        String account = registry.getAccount();

        // A non-blank account symbol for the registry's account id replaces the raw account number
        // in the row.
        AccountSymbols accountSymbols = accountSymbolsImdg.getFirstObjectByFieldValues(Map.of(
                AccountSymbols.Fields.accountId ,registry.getAccountId()));

        if (accountSymbols != null && !StringUtils.isBlank(accountSymbols.getAccountSymbolValue())) {
          account = accountSymbols.getAccountSymbolValue();
        }

        ksRepDepoNettoReport.setAccount(account);
        ksRepDepoNettoReport.setSecurityId(registry.getSecuritySymbol());
        ksRepDepoNettoReport.setDate(nowDate);
        // The session date is the session's creation instant shown in the report zone; it stays
        // unset when the session or its creation time is missing.
        Session session = sessionImdg.getSingleObjectByID(registry.getSessionId());
        if (session != null && session.getCreated() != null) {
          ksRepDepoNettoReport.setSessionDate(LocalDateTime.ofInstant(session.getCreated(), getReportZoneId()));
        }

        // Null balances are skipped. Example: C balances 100 and 30 with an L balance of 40 give a
        // value of 90.
        BigDecimal cstBalance = BigDecimal.ZERO;
        BigDecimal lstBalance = BigDecimal.ZERO;
        for (Registry cstRegistry : cstRegistries) {
          if (cstRegistry.getBalance() != null){
            cstBalance = cstBalance.add(cstRegistry.getBalance());
          }
        }
        for (Registry lstRegistry : lstRegistries) {
          if (lstRegistry.getBalance() != null) {
            lstBalance = lstBalance.add(lstRegistry.getBalance());
          }
        }
        ksRepDepoNettoReport.setValue(cstBalance.subtract(lstBalance));

        rows.add(ksRepDepoNettoReport);

      } catch ( Throwable e ) {
        // The log line lists every registry id in the failed group, so the skipped row can be
        // traced.
        log.error(
            "Can't create report row for registries (id = [%s]), row was skipped"
                .formatted(groupedRegistry.stream()
                    .map(r->String.valueOf(r.getId()))
                    .collect(Collectors.joining(", "))),
            e);
      }
    }

  }

}
