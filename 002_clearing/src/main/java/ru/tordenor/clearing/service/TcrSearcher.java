/*
 * Resolves clearing accounts through the trading clearing registry (TCR) data held in four IMDG
 * maps. searchByTcr goes from a registry or its id plus a currency to one Account: for rubles it
 * uses the registry's own moneyAccountId, and for other currencies an active registry-list row for
 * that currency. searchByAccountId works the other way, from an account id to its registry,
 * currency, account and owning company. It returns an AnltSearch that carries either these values
 * or a ClearingError code. No field caches query results; each call reads the maps through the
 * stored Imdg handles.
 */
package ru.tordenor.clearing.service;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Поиск данных для Торгового Клирингового Регистра
 */
@Component
public class TcrSearcher {

    private Logger log = LoggerFactory.getLogger(getClass());

    //IMDG - Торговый Клиринговый Регистр
    private final Imdg<TradingClearingRegistry> tcrImdg;
    //IMDG - Состав Торгового Клирингового Регистра
    private final Imdg<TradingClearingRegistryList> tcrListImdg;
    //IMDG - Юрлицо
    private final Imdg<Company> companyImdg;
    //IMDG - Тр. Счет
    private final Imdg<Account> accountImdg;

    @Autowired
    public TcrSearcher(ImdgProvider imdgProvider) {
        // Map names bind each handle to its IMDG map; this is the constructor Spring uses because
        // of @Autowired.
        this.tcrImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.tcrListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
    }

    /**
     * Takes ready Imdg handles directly, so the searcher can be built without an ImdgProvider, for
     * example with prepared map instances.
     */
    public TcrSearcher(Imdg<TradingClearingRegistry> tcrImdg,
                       Imdg<TradingClearingRegistryList> tcrListImdg,
                       Imdg<Company> companyImdg,
                       Imdg<Account> accountImdg) {
        this.tcrImdg = tcrImdg;
        this.tcrListImdg = tcrListImdg;
        this.companyImdg = companyImdg;
        this.accountImdg = accountImdg;
    }

    /**
     * Найти Денежный счёт по Торговому Клиринговому Регистру и валюте
     * @param tcrId tcr.id
     * @param currency валюта
     * @return Денежный Счет или пусто.
     */
    public Optional<Account> searchByTcr(Long tcrId, String currency){
        // A missing registry ends the search here with an empty result, so the overload below is
        // only reached with a non-null registry.
        TradingClearingRegistry tcr = tcrImdg.getSingleObjectByID(tcrId);
        if(tcr == null)
        {
            log.warn("couldn't find account by tcr#id={}; currency {}. TCR {}",
                    tcrId, currency, "not found");
            return Optional.empty();
        }
        return searchByTcr(tcr, currency);
    }

    /**
     * The registry argument must be non-null, because its id is read at once.
     */
    public Optional<Account> searchByTcr(TradingClearingRegistry tcr, String currency){
        Long tcrId = tcr.getId();
        // Rubles are served only by the registry's own moneyAccountId, so a ruble request with no
        // such id has no account to find and returns empty without querying the registry list.
        if(CurrencyCode.RUB.equalsByKey(currency) && tcr.getMoneyAccountId() == null) {
            //Для Руб нет счета
            log.warn("couldn't find account by tcr#id={}; currency {}. TCR#id={}", tcrId, currency, tcr.getId());
            return Optional.empty();
        }
        if(CurrencyCode.RUB.equalsByKey(currency)){//значит tcr.moneyAccountId != null
            // Wrapping the lookup in Optional.ofNullable makes a dangling moneyAccountId come back
            // empty rather than null, with only a warning logged.
            Optional<Account> acc = Optional.ofNullable(accountImdg.getSingleObjectByID(tcr.getMoneyAccountId()));
            if(acc.isEmpty())
            {
                log.warn("couldn't find account by tcr#id={}; currency {}. tcr#moneyAccountId {}.",
                        tcrId, currency, tcr.getMoneyAccountId());
            }
            return acc;
        }
        //для всех валют, кроме Руб
        ImdgPredicateBuilder pb = tcrListImdg.predicateBuilder();
        // Matches the list row on registry id, requested currency and Status.Active. If several
        // rows match, the first one the map returns is used.
        TradingClearingRegistryList tcrList = tcrListImdg.getFirstObjectByPredicate(pb.and(
                pb.equals("tradingClearingRegistryId", tcr.getId()),
                pb.equals("currency", currency),
                pb.equals("status", Status.Active.getKey())
                ));
        // Two cases give an empty result here: no active row for the currency, or a row that
        // exists but has no account id. The log text says which case happened.
        if(tcrList == null || tcrList.getAccountId() == null) {
            //валюта для Tcr не настроена
            log.warn("couldn't find account by tcr#id={}; currency {}. tcrList {}.",
                    tcrId, currency, tcrList != null ? tcrList.getId() + " present though." : "not found");
            return Optional.empty();
        }
        //Для валюты найден счет
        Account acc = accountImdg.getSingleObjectByID(tcrList.getAccountId());
        if(acc == null) {
            //не должно такого быть
            log.warn("couldn't find account by tcr#id={}; currency {}. tcrList.id={}.",
                    tcrId, currency, tcrList.getId());
        }
        // An account id that points at no stored account still gives an empty Optional, so callers
        // only need to check for empty.
        return Optional.ofNullable(acc);
    }

    /**
     * Поиск поставщика услуги клиринга
     * @param accountId tcrList#accountId
     * @param currency валюта
     * @return результат поиска с Tcr, счетом и компанией клирера
     *          или с кодом ошибки, если что-то не найдено
     */
    public AnltSearcher.AnltSearch searchByAccountId(Long accountId, String currency){
        // Filled step by step. Every failure below returns a new error AnltSearch instead, so a
        // partly filled srchRes never leaves the method.
        AnltSearcher.AnltSearch srchRes = new AnltSearcher.AnltSearch();
        //1. получение обслуживающего Торгового Клирингового Регистра
        //1.1 Сначала ищем по тр. счету-основанию в Tcr (как правило для Рублей)
        ImdgPredicateBuilder pb = tcrImdg.predicateBuilder();
        // Built once and reused in both queries: a registry or list row counts only in
        // ServiceStatus Active or Reopened.
        ImdgPredicate sttsPrdct = pb.or(
                pb.equals("status", ServiceStatus.Active.getKey()),
                pb.equals("status", ServiceStatus.Reopened.getKey())
        );
        TradingClearingRegistry tcr = tcrImdg.getSingleObjectByPredicate(
                pb.and(
                        pb.equals("moneyAccountId", accountId),
                        sttsPrdct
                )
        );
        // A registry matched on its moneyAccountId means the account is a ruble account, so the
        // currency is set to the RUB key.
        if(tcr != null){//нашли
            srchRes.setCurrency(CurrencyCode.RUB.getKey());
        }
        else{//1.2 ищем по тр. счетам списка tcrList (как правило для Доллара/Евро)
            // Fallback when no registry owns the account directly: the active list row that names
            // this account gives both the currency and the owning registry id.
            TradingClearingRegistryList tcrList = tcrListImdg.getSingleObjectByPredicate(
                    pb.and(
                            pb.equals("accountId", accountId),
                            sttsPrdct
                    )
            );
            if(tcrList == null){
                // A missing list row and a list row whose registry is gone (below) both report
                // TCRegistryNotFound with the same account-id detail.
                return new AnltSearcher.AnltSearch(ClearingError.TCRegistryNotFound, "<by accountId=%s".formatted(accountId));
            }
            else{
                tcr = tcrImdg.getSingleObjectByID(tcrList.getTradingClearingRegistryId());
                if(tcr == null) {
                    return new
                            AnltSearcher.AnltSearch(ClearingError.TCRegistryNotFound, "<by accountId=%s".formatted(accountId));
                }
                srchRes.setCurrency(tcrList.getCurrency());
                srchRes.setTcrList(tcrList);
            }
        }
        // Set at this point, so the registry is known from either branch: the direct match or the
        // one loaded through the list row.
        srchRes.setTcr(tcr);
        //2. Ищем счет
        Account acc = accountImdg.getSingleObjectByID(accountId);
        if(acc == null){
            // The account itself is looked up only after its registry is found, so an unknown id
            // with no registry reports TCRegistryNotFound, not AccountNotFoundB.
            return new AnltSearcher.AnltSearch(ClearingError.AccountNotFoundB, accountId);
        }
        //3. Компания клирера
        //TODO в принципе может выбрать любого клрн, поискать клрн по валюте
        Company cmp = companyImdg.getSingleObjectByID(acc.getCompanyId());
        if(cmp == null){
            return new AnltSearcher.AnltSearch(ClearingError.CompanyNotFoundB, acc.getCompanyId());
        }
        // Account and company are set together, only after both lookups succeed.
        srchRes.setAccount(acc);
        srchRes.setCompany(cmp);
        return srchRes;
    }
}
