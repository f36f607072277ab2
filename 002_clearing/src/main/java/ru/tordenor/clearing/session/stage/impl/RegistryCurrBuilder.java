/*
 * Builds one Registry record for a currency execution from the execution itself and from lookups
 * in IMDG maps: company, trading-clearing registry, currency pair, currency, account and session.
 * Callers get an instance from builder(), then call imdg, exec and registryDesignation before
 * build(), because build dereferences the state all three set. The designation and the side
 * together pick the currency leg. O with buy, or T with sell, gives the quote currency and the
 * settlement amount. T with buy, or O with sell, gives the base currency and the quantity.
 * returnDeposit(true) is rejected.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;
import java.util.Optional;

import lombok.val;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionCurrency;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.classes.statics.data.security.Security;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.tordenor.clearing.service.TcrSearcher;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.BalanceDimension;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ISide;
import ru.tordenor.platform.enumeration.MoneyFlowSide;
import ru.tordenor.platform.enumeration.RegistryCapacity;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryInstrumentType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.specific.SecuritySelector;

public class RegistryCurrBuilder implements IRegistryBuilder {
    private Imdg<Company> companyImdg;
    private Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Market> marketImdg;
    private Imdg<Session> sessionImdg;
    private Imdg<ClearingAccount> clearingAccountImdg;
    private Imdg<InformationAccount> informationAccountImdg;
    private Imdg<DepoAccount> depoAccountImdg;
    private Imdg<Currency> currencyImdg;
    private Imdg<CurrencyPairSecurity> currPairSecImdg;
    private Imdg<CurrencyPairDictionary> currPairDictImdg;
    private SecuritySelector<Security> scrSlctr;
    private TcrSearcher tcrSearcher;
    private ExecutionCommon exec;
    private RegistryDesignation regDsgn;

    /**
     * Private so that instances come only from builder().
     */
    private RegistryCurrBuilder() {
    }

    public static RegistryCurrBuilder builder() {
        return new RegistryCurrBuilder();
    }

    @Override
    public RegistryCurrBuilder imdg(ImdgProvider imdgProvider) {
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.marketImdg = imdgProvider.getImdg("Map_Market", Market.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.informationAccountImdg = imdgProvider.getImdg("Map_InformationAccount", InformationAccount.class);
        this.currPairSecImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
        this.currPairDictImdg = imdgProvider.getImdg("Map_CurrencyPairDictionary", CurrencyPairDictionary.class);
        this.currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.scrSlctr = new SecuritySelector<>(imdgProvider, Security.class);
        this.tcrSearcher = new TcrSearcher(imdgProvider);
        return this;
    }

    @Override
    public RegistryCurrBuilder exec(ExecutionCommon exec) {
        this.exec = exec;
        return this;
    }

    @Override
    public RegistryCurrBuilder registryDesignation(RegistryDesignation registryDesignation) {
        this.regDsgn = registryDesignation;
        return this;
    }

    @Override
    public IRegistryBuilder returnDeposit(boolean returnDep) {
        if (returnDep) {
            throw new IllegalStateException("cannot create second leg registry for ExecutionFond");
        }
        return this;
    }

    @Override
    public Registry build() {
        // The side is parsed before any lookup, so an unsupported execution type fails fast with a
        // RuntimeException.
        ISide side = getSide(exec);

        val reg = new Registry();
        reg.setCompanyId(exec.getCompanyId());
        reg.setCreated(Instant.now());
        val company = searchCompany();
        reg.setTradingCode(company.getTradingCode());
        reg.setClearingCode(company.getClearingCode());
        reg.setShortName(company.getShortName());
        reg.setFullName(company.getFullName());

        val tcr = searchTradingClearingRegistry();
        // Stays null unless an account is found below; in that case the registry capacity is left
        // unset.
        String capacityByAccount = null;

        // The contract is the decimal text of the security id, so id 1234 becomes "1234".
        reg.setContract(String.valueOf(exec.getSecurityId()));

        // The pair is resolved in two steps: first the pair security by the execution's security
        // id, then the dictionary entry by that security's currencyPairId.
        CurrencyPairSecurity curPairSec = currPairSecImdg.getFirstObjectBySQL("id = %d".formatted(exec.getSecurityId()));
        CurrencyPairDictionary curPairDict = null;
        if (curPairSec != null) {
            curPairDict = currPairDictImdg.getFirstObjectBySQL("id = %d".formatted(curPairSec.getCurrencyPairId()));
        }
        // This check runs only with assertions enabled (-ea); otherwise a missing pair surfaces as
        // a NullPointerException when the dictionary is read.
        assert curPairSec != null && curPairDict != null;

        // The cast assumes a currency execution; a deposit or fond execution passes getSide but
        // throws ClassCastException here.
        val execCurr = (ExecutionCurrency) exec;
        val baseCurrency = curPairDict.getBaseCurrency();
        val quoteCurrency = curPairDict.getQuoteCurrency();

        reg.setRegistryInstrumentType(RegistryInstrumentType.M.getKey());
        reg.setBalanceDimension(BalanceDimension.MONY.getKey());

        // Example: for a USD/RUB pair, an O registry on a buy gets RUB with the settlement amount,
        // while a T registry on the same buy gets USD with the quantity.
        String curr;
        if (regDsgn.equals(RegistryDesignation.O) && side.isBuy() ||
           ((regDsgn.equals(RegistryDesignation.T) && side.isSell()))) {
            curr = quoteCurrency;
            reg.setBalance(execCurr.getSettlementAmount());
        } else if ((regDsgn.equals(RegistryDesignation.T) && side.isBuy()) ||
                regDsgn.equals(RegistryDesignation.O) && side.isSell()) {
            curr = baseCurrency;
            reg.setBalance(execCurr.getQuantity());
        } else {
            // Reached only when the side is neither buy nor sell; RUB is used and the balance is
            // never set.
            curr = CurrencyCode.RUB.getKey();
        }
        // Looks up the currency by code and uses the result without a null check.
        Currency currency = (Currency) currencyImdg
                .getFirstObjectByFieldValues(Map.of("currencyCode", curr));

        reg.setSecurityId(currency.getId());
        reg.setSecuritySymbol(currency.getCurrencyCode());

        Account acc;
        // The account is searched by trading-clearing registry id together with the chosen
        // currency code; if none is found, the account fields and capacity stay unset.
        Optional<Account> optionalAccount = tcrSearcher.searchByTcr(exec.getTradingClearingRegistryId(), curr);
        if (optionalAccount.isPresent()) {
            acc = optionalAccount.get();
            reg.setAccountId(acc.getId());
            reg.setAccount(acc.getAccount());
            reg.setAccountType(acc.getAccountType());
            capacityByAccount = defineCapacityByAccountType(acc.getAccountType(), acc.getId());
        }

        reg.setRegistryDesignation(regDsgn.getKey());

        if (capacityByAccount != null) {
            reg.setRegistryCapacity(capacityByAccount);
        }
        reg.setRegistryUnit(RegistryUnit.T.getKey());
        // The code is derived from the record as filled so far, so fields set after this line do
        // not feed into it.
        reg.setRegistryCode(RegistryUtil.clearingCode(reg));
        reg.setTradingClearingRegistryId(exec.getTradingClearingRegistryId());
        reg.setTradingClearingRegistry(tcr.getCode());
        reg.setRegistryStatus(RegistryStatus.PROC.getKey());
        reg.setSettlementDate(execCurr.getSettlementDate());
        // For currency executions the value date is the same as the settlement date.
        reg.setValueDate(execCurr.getSettlementDate());
        reg.setSettlementCode(execCurr.getSettlementCode());
        reg.setTradingDate(exec.getTradingDate());
        // The clearing date is the local date at build time, not the trading date.
        reg.setClearingDate(LocalDate.now());
        reg.setPrice(exec.getPrice());
        reg.setCounterPartyId(exec.getCounterPartyId());
        reg.setGroupId(groupId());
        reg.setSessionId(exec.getSessionId());
        reg.setSessionType(sessionType());
        reg.setSection(Section.CURR.getKey());

        return reg;
    }

    private Long groupId() {
        return exec.getExchangeExecutionId();
    }

    private String sessionType() {
        Session session = sessionImdg.getSingleObjectByID(exec.getSessionId());
        return session.getSessionType();
    }

    private Company searchCompany() {
        return companyImdg.getFirstObjectBySQL("id = " + exec.getCompanyId());
    }

    private TradingClearingRegistry searchTradingClearingRegistry() {
        return tradingClearingRegistryImdg.getSingleObjectByID(exec.getTradingClearingRegistryId());
    }

    /**
     * Deposit executions parse their side as MoneyFlowSide, while fond and currency executions
     * parse it as Side; any other type throws.
     */
    private static ISide getSide(ExecutionCommon exec) {
        if (exec.type().equals(ExecutionType.ExecutionDeposit)) {
            return ISide.parse(MoneyFlowSide.class, exec.getSide());
        } else if (exec.type().equals(ExecutionType.ExecutionFond)) {
            return ISide.parse(Side.class, exec.getSide());
        } else if (exec.type().equals(ExecutionType.ExecutionCurrency)) {
            return ISide.parse(Side.class, exec.getSide());
        }
        throw new RuntimeException("Unknown Execution type: " + exec.type());
    }

    /**
     * Maps the account type to a registry capacity. A Clrn account takes the type of the
     * ClearingAccount linked by accountId, or null if there is none. An Info account takes
     * capacity A. Any other type yields null, which leaves the capacity unset.
     */
    private String defineCapacityByAccountType(String accountType, Long moneyAccountId) {
        String capacityByAccount = null;

        if (AccountType.Clrn.equalsByKey(accountType)) {
            ClearingAccount clearingAccount = clearingAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", moneyAccountId));
            if (clearingAccount != null) {
                capacityByAccount = clearingAccount.getClearingAccountType();
            }
        } else if (AccountType.Info.equalsByKey(accountType)) {
            capacityByAccount = RegistryCapacity.A.getKey();
        }
        return capacityByAccount;
    }
}
