/*
 * Assembles a Registry record with instrument type S from a company, an account, a designation, a
 * statement and an SDf21 record, reading reference data from in-memory grids. Callers create it
 * through builder, set all five parts with the chained setters, then call build, which
 * dereferences each of them without null checks. The trading-clearing registry is found by
 * account, company and active status, and that registry also supplies the capacity. The plan
 * balance comes from the SDf21 close balance, while the running balances start at zero.
 */
package ru.tordenor.clearing.service.builder;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.instrument.issue.EquitySecurity;
import ru.zennonia.classes.statics.data.instrument.issue.FixedIncomeSecurity;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.sdf.SDf21;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.classes.statics.data.statement.Statement;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.number.BigDecimalUtil;

public class RegistrySecurityBuilder {

    /**
     * Each call returns a new builder with its own grid handles; the constructor is private.
     */
    public static RegistrySecurityBuilder builder(ImdgProvider imdgProvider) {
        return new RegistrySecurityBuilder(imdgProvider);
    }

    private Statement   statement;
    private Company     company;
    private Account     account;
    private RegistryDesignation designation;
    /**
     * Source of the plan balance; build reads its close balance, so it must be set before build.
     */
    private SDf21 sdf21;

    private final ImdgProvider imdgProvider;

    private final Imdg<ClearingAccount>         clearingAccountImdg;
    private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private final Imdg<Security>                securityImdg;
    private final Imdg<FixedIncomeSecurity>     fixedIncomeSecurityImdg;
    private final Imdg<MoneyMarketSecurity>     moneyMarketSecurityImdg;
    private final Imdg<EquitySecurity>          equitySecurityImdg;
    private final Imdg<CurrencyPairSecurity>    currencyPairSecurityImdg;
    private final Imdg<Currency>                currencyImdg;

    /**
     * Grid handles are resolved once by map name and reused by build and obtainSecuritySymbol.
     */
    private RegistrySecurityBuilder(ImdgProvider imdgProvider) {
        this.imdgProvider = imdgProvider;
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.securityImdg = imdgProvider.getImdg("Map_Security", Security.class);
        this.fixedIncomeSecurityImdg = imdgProvider.getImdg("Map_FixedIncomeSecurity", FixedIncomeSecurity.class);
        this.moneyMarketSecurityImdg = imdgProvider.getImdg("Map_MoneyMarketSecurity", MoneyMarketSecurity.class);
        this.equitySecurityImdg = imdgProvider.getImdg("Map_EquitySecurity", EquitySecurity.class);
        this.currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
        this.currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
    }

    public RegistrySecurityBuilder statement(Statement statement) {
        this.statement = statement;
        return this;
    }

    public RegistrySecurityBuilder company(Company company) {
        this.company = company;
        return this;
    }

    public RegistrySecurityBuilder account(Account account) {
        this.account = account;
        return this;
    }

    public RegistrySecurityBuilder designation(RegistryDesignation designation) {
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
        rgs.setRegistryInstrumentType(RegistryInstrumentType.S.getKey());

        AccountType accType = IEnumKey.getEnumByKey(AccountType.class, account.getAccountType());
        rgs.setRegistryUnit(RegistryUnit.T.getKey());
        // Matches registries whose depoAccountId and companyId equal the builder's account and
        // company ids and whose status is the Active key.
        Collection<TradingClearingRegistry> tcrsByAccount = tradingClearingRegistryImdg.getCollectionObjectsByFieldValues(Map.of("depoAccountId", account.getId(),
                "companyId", company.getId(),
                "status", ServiceStatus.Active.getKey()
                ));
        // With several matches, whichever the collection's iterator yields first is linked; with
        // none, the link and the capacity stay unset, because the capacity is taken only from the
        // linked registry.
        if(!tcrsByAccount.isEmpty()) {
            TradingClearingRegistry tcr = tcrsByAccount.iterator().next();
            rgs.setTradingClearingRegistryId(tcr.getId());
            rgs.setTradingClearingRegistry(tcr.getCode());
            rgs.setRegistryCapacity(tcr.getTradingClearingRegistryType());
        }
        // Computed after the link and capacity are set, so those values are on the record when the
        // code is derived, while status, security and dates set below are not.
        rgs.setRegistryCode(RegistryUtil.clearingCode(rgs));
        rgs.setRegistryStatus(RegistryStatus.PROC.getKey());
        rgs.setSecurityId(statement.getSecurityId());
        // The symbol is looked up only for a non-null security id and can still come out null if
        // no grid holds that id.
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
        // The plan balance is parsed from the SDf21 close balance, while the six running balance
        // figures start at zero.
        rgs.setPlanBalance(BigDecimalUtil.parse(sdf21.getCloseBalance()));
        rgs.setBalance(BigDecimal.ZERO);
        rgs.setDebit(BigDecimal.ZERO);
        rgs.setCredit(BigDecimal.ZERO);
        rgs.setDiffBalance(BigDecimal.ZERO);
        rgs.setCheckBalance(BigDecimal.ZERO);
        rgs.setOpenBalance(BigDecimal.ZERO);

        return rgs;
    }

    /**
     * Tries the fixed income, money market, equity and currency pair grids in that order and
     * returns the first symbol found, so an id in several grids resolves to the earliest; then
     * falls back to a Currency's currency code, or null.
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

    /**
     * A chainable setter like the others; it may be called in any order relative to them, as long
     * as it comes before build.
     */
    public RegistrySecurityBuilder sdf21(SDf21 sdf21) {
        this.sdf21 = sdf21;
        return this;
    }
}
