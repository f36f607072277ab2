/*
 * Resolves a payment comment to the info account, company and trading-clearing registry it names,
 * reading each from a data-grid map. loadByAnlt takes a 12-character code from the comment and
 * finds the Active or Reopened registry with that code. For roubles the account comes from the
 * registry itself; for other currencies it comes from the registry's list entry for that currency.
 * Any failed step returns an AnltSearch holding an error subject and its arguments. Success
 * returns one holding the found objects, which callers test with isFound.
 */
package ru.tordenor.clearing.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumId;
import ru.tordenor.platform.utils.text.TextUtil;

@Component
public class AnltSearcher {

    private Logger log = LoggerFactory.getLogger(getClass());

    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Company> companyImdg;
    private final Imdg<Account> accountImdg;
    private Imdg<TradingClearingRegistryList> tcrListImdg;

    @Autowired
    public AnltSearcher(ImdgProvider imdgProvider) {
        tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        tcrListImdg = imdgProvider.getImdg("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
    }

    /**
     * Takes the grids directly instead of an ImdgProvider, so the searcher can be built without
     * Spring; the list grid is the second argument, ahead of the company and account grids.
     */
    public AnltSearcher(Imdg<TradingClearingRegistry> tcrImdg, Imdg<TradingClearingRegistryList> tcrListImdg,
                        Imdg<Company> companyImdg, Imdg<Account> accountImdg) {
        tradingClearingRegistryImdg = tcrImdg;
        this.tcrListImdg = tcrListImdg;
        this.companyImdg = companyImdg;
        this.accountImdg = accountImdg;
    }

    /**
     * Defaults to the RUB key, so the account comes from the registry's moneyAccountId and no list
     * entry is read.
     */
    public AnltSearch loadByAnlt(String comment) {
        return loadByAnlt(comment, CurrencyCode.RUB.getKey());
    }

    public AnltSearch loadByAnlt(String comment, String currencyCode) {
        String commentTcrStripped = getTkrCodeFromComment(comment);
        if (commentTcrStripped == null)
            return new AnltSearch(ClearingError.AccountNotFound, "comment not contain TCR");
        // все ТКР 12 символов
        ImdgPredicateBuilder pb = tradingClearingRegistryImdg.predicateBuilder();
        // A registry counts only with status Active or Reopened; the same predicate also filters
        // the per-currency list lookup below.
        ImdgPredicate statusPrdct = pb.or(pb.equals("status", ServiceStatus.Active.getKey()), pb.equals("status", ServiceStatus.Reopened.getKey()));
        ImdgPredicate tcrPredicate = pb.and(pb.equals("code", commentTcrStripped), statusPrdct);
        // A null result ends the search with TCRegistryNotFound carrying the extracted code.
        TradingClearingRegistry tcr = tradingClearingRegistryImdg.getSingleObjectByPredicate(tcrPredicate);
        if (tcr == null)
            return new AnltSearch(ClearingError.TCRegistryNotFound, commentTcrStripped);
        TradingClearingRegistryList tcrList = null;
        Account infoAcc = null;
        // The rouble branch reads the account straight from the registry; any other currency needs
        // a list entry matching currency, registry id and the active statuses, and uses that
        // entry's accountId.
        if (CurrencyCode.isRub(currencyCode)) {
            if (tcr.getMoneyAccountId() == null) {
                return new AnltSearch(ClearingError.WrongField, "moneyAccountId");
            }
            infoAcc = accountImdg.getSingleObjectByID(tcr.getMoneyAccountId());
        } else {
            tcrList = tcrListImdg.getSingleObjectByPredicate(pb.and(pb.equals("currency", currencyCode),
                pb.equals("tradingClearingRegistryId", tcr.getId()),
                statusPrdct));
            if (tcrList == null)
                return new AnltSearch(ClearingError.TCRegistryNotFound,
                    "<by commend=%s and currency=%s>".formatted(comment, currencyCode));

            infoAcc = accountImdg.getSingleObjectByID(tcrList.getAccountId());
        }

        // In both branches a missing account reports the registry id and moneyAccountId, even when
        // the account id came from the list entry.
        if (infoAcc == null)
            return new AnltSearch(ClearingError.AccountNotFoundB,
                "<for tcr.id=%d/moneyAccountId=%d> currency %s".formatted(tcr.getId(), tcr.getMoneyAccountId(), currencyCode));

        // Only accounts whose type key equals the Info key are accepted.
        if (!infoAcc.getAccountType().equals(AccountType.Info.getKey()))
            return new AnltSearch(ClearingError.AccountNotFound, "accountType");

        Company company = companyImdg.getSingleObjectByID(tcr.getCompanyId());
        if (company == null)
            return new AnltSearch(ClearingError.CompanyNotFoundB, tcr.getCompanyId());

        return new AnltSearch(infoAcc, company, tcr, tcrList, currencyCode);
    }

    /**
     * Matches a marker spelling, then lazily skips to the first point where 12 characters from
     * digits, Latin capitals and hyphens follow; for 'ОПЛАТА ТКР: 1234567890AB' group 1 is
     * '1234567890AB', and a longer run yields its first 12 characters.
     */
    private final static Pattern tcrPattern = Pattern.compile("(?:ТКР|TKR|TCR).*?([0-9A-Z-]{12})");

    private static String getTkrCodeFromComment(String comment) {
        // Empty input gives null, which loadByAnlt reports as AccountNotFound.
        if (TextUtil.isEmpty(comment))
            return null;
        // Uppercasing lets lowercase markers and codes match the capitals-only pattern.
        comment = comment.toUpperCase();
        Matcher matcher = tcrPattern.matcher(comment);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    @FunctionalInterface
    public interface AnltLogger {
        void log(IEnumId subject, Object... args);
    }

    /**
     * Search result holding either an error message or the found account, company, registry,
     * optional list entry and currency; setters let callers change it after construction.
     */
    public static class AnltSearch {

        /**
         * Error form: wraps the subject and arguments in an EnumMessage and leaves the found
         * fields null, so isFound is false.
         */
        public AnltSearch(IEnumId errSubject, Object... args) {
            error = new EnumMessage(errSubject, args);
        }

        private EnumMessage error;
        private Account account;
        private Company company;
        private TradingClearingRegistry tcr;
        private TradingClearingRegistryList tcrList;
        private String currency;


        public AnltSearch() {
        }

        /**
         * Rouble form without a list entry; currency is fixed to the RUB key.
         */
        public AnltSearch(Account account, Company company, TradingClearingRegistry tcr) {
            this.account = account;
            this.company = company;
            this.tcr = tcr;
            this.currency = CurrencyCode.RUB.getKey();
        }

        public AnltSearch(Account account, Company company, TradingClearingRegistry tcr, TradingClearingRegistryList tcrList, String currency) {
            this.account = account;
            this.company = company;
            this.tcr = tcr;
            this.tcrList = tcrList;
            this.currency = currency;
        }

        /**
         * tcrList and currency are not checked, since tcrList stays null in the rouble case; a
         * default-constructed result is not found.
         */
        public boolean isFound() {
            return error == null && account != null && company != null && tcr != null;
        }

        public EnumMessage getError() {
            return error;
        }

        public void setError(EnumMessage error) {
            this.error = error;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public Company getCompany() {
            return company;
        }

        public void setCompany(Company company) {
            this.company = company;
        }

        public TradingClearingRegistry getTcr() {
            return tcr;
        }

        public void setTcr(TradingClearingRegistry tcr) {
            this.tcr = tcr;
        }

        public TradingClearingRegistryList getTcrList() {
            return tcrList;
        }

        public void setTcrList(TradingClearingRegistryList tcrList) {
            this.tcrList = tcrList;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }
    }
}
