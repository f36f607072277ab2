/*
 * Assembles a Registry record with instrument type M from a company, an account, a designation and
 * a statement, using in-memory data grids for lookups. Callers create an instance through builder,
 * set the parts with the chained setters, then call build. build dereferences company, account,
 * designation and statement without null checks, so all four must be set first; the currency is
 * optional. build copies identity fields, resolves the capacity from the account type, derives the
 * registry code, optionally links a trading-clearing registry, then fills security, dates and
 * zeroed balances.
 */
package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.service.AnltSearcher;
import ru.tordenor.clearing.service.TcrSearcher;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

public class RegistryBuilder {

    /**
     * The constructor is private, so this is the only way in; each call gives a fresh builder with
     * its own grid handles.
     */
    public static RegistryBuilder builder(ImdgProvider imdgProvider) {
        return new RegistryBuilder(imdgProvider);
    }

    private Statement   statement;
    private Company     company;
    private Account     account;
    private RegistryDesignation designation;

    private final ImdgProvider imdgProvider;

    private final Imdg<ClearingAccount>         clearingAccountImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Security>                securityImdg;
    private final Imdg<FixedIncomeSecurity>     fixedIncomeSecurityImdg;
    private final Imdg<MoneyMarketSecurity>     moneyMarketSecurityImdg;
    private final Imdg<EquitySecurity>          equitySecurityImdg;
    private final Imdg<CurrencyPairSecurity>    currencyPairSecurityImdg;
    private final Imdg<Currency>                currencyImdg;

    private final TcrSearcher tcrSrcher;
    private String currency;

    /**
     * Each grid is resolved once by map name and reused by build and obtainSecuritySymbol; the
     * TcrSearcher serves the optional currency lookup.
     */
    private RegistryBuilder(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        this.fixedIncomeSecurityImdg = imdgProvider.getImdg("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
        this.moneyMarketSecurityImdg = imdgProvider.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
        this.equitySecurityImdg = imdgProvider.getImdg("Map_EquitySecurity", EquitySecurity.class);
        this.currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
        this.currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.tcrSrcher = new TcrSearcher(imdgProvider);
    }

    public RegistryBuilder statement(Statement statement) {
        this.statement = statement;
        return this;
    }

    public RegistryBuilder company(Company company) {
        this.company = company;
        return this;
    }

    public RegistryBuilder account(Account account) {
        this.account = account;
        return this;
    }

    /**
     * Only stores the currency; the search runs inside build against the account set by then, and
     * build skips it if this is never called.
     */
    public RegistryBuilder loadTcrForCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public RegistryBuilder designation(RegistryDesignation designation) {
        this.designation = designation;
        return this;
    }

    public Registry build() {
        Registry rgs = new Registry();
        rgs.setCompanyId(company.getId());
        rgs.setTradingCode(company.getTradingCode());
        rgs.setClearingCode(company.getClearingCode());
        rgs.setShortName(company.getShortName());
        rgs.setFullName(company.getFullName());
        rgs.setAccountId(account.getId());
        rgs.setAccountType(account.getAccountType());
        rgs.setAccount(account.getAccount());
        rgs.setRegistryDesignation(designation.getKey());
        rgs.setRegistryInstrumentType(RegistryInstrumentType.M.getKey());

        // The account type key becomes an AccountType; a null result matches no branch below,
        // since equals on a constant is false for null, so the capacity stays unset.
        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
        if(AccountType.Clrn.equals(accType)) {
            // The clearing account is matched on the statement's account id, not the builder's
            // account, and only the first match is used; with no match the capacity stays unset.
            ClearingAccount accountForStatement = clearingAccountImdg.getFirstObjectByFieldValues(Map.of("accountId",statement.getAccountId()));
            if(accountForStatement!=null) {
                rgs.setRegistryCapacity(accountForStatement.getClearingAccountType());
            }
        }
        else if(AccountType.Info.equals(accType) || AccountType.Anlt.equals(accType)) {
            // Info and Anlt accounts get the fixed capacity A; any other account type leaves the
            // capacity unset.
            rgs.setRegistryCapacity(RegistryCapacity.A.getKey());
        }
        rgs.setRegistryUnit(RegistryUnit.T.getKey());
        // Derived from the record as filled so far, so the trading-clearing registry link, status,
        // security and dates set below are not present when the code is computed.
        rgs.setRegistryCode(RegistryUtil.clearingCode(rgs));
        if(currency!=null) {
            // Searches by the builder's account id and the given currency; when nothing is found
            // both registry link fields stay unset and build continues.
            AnltSearcher.AnltSearch anltSearch = tcrSrcher.searchByAccountId(account.getId(),currency);
            if(anltSearch.isFound()) {
                TradingClearingRegistry tcr = anltSearch.getTcr();
                rgs.setTradingClearingRegistryId(tcr.getId());
                rgs.setTradingClearingRegistry(tcr.getCode());
            }
        }
        rgs.setRegistryStatus(RegistryStatus.PROC.getKey());
        rgs.setSecurityId(statement.getSecurityId());
        // The security id is copied even when null; the symbol lookup runs only for a non-null id
        // and can still yield null.
        if(statement.getSecurityId()!=null) {
            String securitySymbol = obtainSecuritySymbol(statement.getSecurityId());
            rgs.setSecuritySymbol(securitySymbol);
        }
        rgs.setTradingDate(statement.getSettlementDate());
        // Clearing date and creation time come from the system clock at build time; the trading
        // date is the statement's settlement date.
        rgs.setClearingDate(LocalDate.now());
        rgs.setContract(statement.getContract());
        rgs.setCounterPartyId(statement.getAddresseeId());
        rgs.setCreated(Instant.now());
        rgs.setBalance(BigDecimal.ZERO);
        rgs.setDebit(BigDecimal.ZERO);
        rgs.setCredit(BigDecimal.ZERO);
        rgs.setDiffBalance(BigDecimal.ZERO);
        rgs.setCheckBalance(BigDecimal.ZERO);
        rgs.setOpenBalance(BigDecimal.ZERO);

        return rgs;
    }

    /**
     * Probes the fixed income, money market, equity and currency pair grids in that order and
     * returns the first hit's symbol, so an id present in several grids resolves to the earliest.
     * It then falls back to the Currency grid's currency code and returns null after five misses.
     */
    private String obtainSecuritySymbol(Long securityId) {
        Security security = fixedIncomeSecurityImdg.getSingleObjectByID(securityId);
        if(security!=null)
            return security.getSecuritySymbol();
        security = moneyMarketSecurityImdg.getSingleObjectByID(securityId);
        if(security!=null)
            return security.getSecuritySymbol();
        security = equitySecurityImdg.getSingleObjectByID(securityId);
        if(security!=null)
            return security.getSecuritySymbol();
        security = currencyPairSecurityImdg.getSingleObjectByID(securityId);
        if(security!=null)
            return security.getSecuritySymbol();
         Currency currency = currencyImdg.getSingleObjectByID(securityId);
         if(currency!=null)
             return currency.getCurrencyCode();
        return null;
    }

}
