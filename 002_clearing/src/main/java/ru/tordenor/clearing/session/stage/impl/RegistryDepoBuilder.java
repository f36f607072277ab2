/*
 * Builds one Registry record for a deposit execution, for either the first leg or the return leg.
 * returnDeposit selects the leg. Callers get an instance from builder(), then call imdg, exec,
 * registryDesignation and, optionally, returnDeposit before build(). The designation, the side and
 * the leg decide whether the record is a money leg (settlement currency, MONY dimension) or a
 * securities leg (the execution's own security, PICS dimension). The account always comes from the
 * trading-clearing registry's money account. The balance is the first-leg amount on both legs.
 * Settlement date and code follow the chosen leg.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;

import lombok.val;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.BalanceDimension;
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

public class RegistryDepoBuilder implements IRegistryBuilder {
    private Imdg<Company> companyImdg;
    private Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Market> marketImdg;
    private Imdg<Session> sessionImdg;
    private Imdg<ClearingAccount> clearingAccountImdg;
    private Imdg<InformationAccount> informationAccountImdg;
    private Imdg<DepoAccount> depoAccountImdg;
    private Imdg<Currency> currencyImdg;
    private ExecutionCommon exec;
    private RegistryDesignation regDsgn;
    /**
     * Defaults to false, so a builder describes the first leg unless returnDeposit(true) is
     * called.
     */
    private boolean secondLeg;

    private RegistryDepoBuilder() {
    }

    public static RegistryDepoBuilder builder() {
        return new RegistryDepoBuilder();
    }

    @Override
    public RegistryDepoBuilder imdg(ImdgProvider imdgProvider) {
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.marketImdg = imdgProvider.getImdg("Map_Market", Market.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.informationAccountImdg = imdgProvider.getImdg("Map_InformationAccount", InformationAccount.class);
        this.currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        return this;
    }

    @Override
    public RegistryDepoBuilder exec(ExecutionCommon exec) {
        this.exec = exec;
        return this;
    }

    @Override
    public IRegistryBuilder returnDeposit(boolean returnDeposit) {
        this.secondLeg = returnDeposit;
        return this;
    }

    @Override
    public RegistryDepoBuilder registryDesignation(RegistryDesignation registryDesignation) {
        this.regDsgn = registryDesignation;
        return this;
    }

    @Override
    public Registry build() {
        // This version accepts only deposit and fond types, so a currency execution throws here.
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
        // The account is the money account referenced by the trading-clearing registry; a null
        // result leaves capacity, account type and account code unset.
        val account = accountImdg.getSingleObjectByID(tcr.getMoneyAccountId());
        String capacityByAccount = account != null
                ? defineCapacityByAccountType(account.getAccountType(), tcr.getMoneyAccountId())
                : null;

        // The id is copied from the trading-clearing registry even when the account lookup
        // returned null.
        reg.setAccountId(tcr.getMoneyAccountId());

        boolean isOBuying = regDsgn.equals(RegistryDesignation.O) && side.isBuy();
        boolean isOSelling = regDsgn.equals(RegistryDesignation.O) && side.isSell();
        boolean isTSelling = regDsgn.equals(RegistryDesignation.T) && side.isSell();
        boolean isTBuying = regDsgn.equals(RegistryDesignation.T) && side.isBuy();

        // money leg: O-sell/T-buy on the first leg, O-buy/T-sell on the return leg
        if ((isOSelling || isTBuying) && !secondLeg ||
                (isOBuying || isTSelling) && secondLeg) {
            // Example: O with sell on the first leg lands here with the settlement currency, while
            // the same O sell on the return leg falls to the securities branch.
            reg.setRegistryInstrumentType(RegistryInstrumentType.M.getKey());
            reg.setBalanceDimension(BalanceDimension.MONY.getKey());
            // Looks up the currency by the execution's settlement currency code and uses the
            // result without a null check.
            Currency currency = currencyImdg.getFirstObjectByFieldValues(Map.of("currencyCode", exec.getSettlementCurrency()));
            reg.setSecurityId(currency.getId());
            reg.setSecuritySymbol(currency.getCurrencyCode());
        } else {
            // This branch also covers a side that is neither buy nor sell, since all four flags
            // are then false whatever the leg.
            reg.setRegistryInstrumentType(RegistryInstrumentType.S.getKey());
            reg.setBalanceDimension(BalanceDimension.PICS.getKey());
            reg.setSecurityId(exec.getSecurityId());
            reg.setSecuritySymbol(exec.getSecuritySymbol());
        }

        if (account != null) {
            reg.setAccountType(account.getAccountType());
            reg.setAccount(account.getAccount());
        }

        reg.setRegistryDesignation(regDsgn.getKey());
        if (capacityByAccount != null) {
            reg.setRegistryCapacity(capacityByAccount);
        }
        reg.setRegistryUnit(RegistryUnit.T.getKey());
        // The code is derived from the record as filled so far, so the balance, dates and contract
        // set below do not feed into it.
        reg.setRegistryCode(RegistryUtil.clearingCode(reg));
        reg.setTradingClearingRegistryId(exec.getTradingClearingRegistryId());
        reg.setTradingClearingRegistry(tcr.getCode());
        reg.setRegistryStatus(RegistryStatus.PROC.getKey());

        // The cast assumes a deposit execution; a fond execution passes getSide but throws
        // ClassCastException here.
        ExecutionDeposit execDep = (ExecutionDeposit) exec;
        reg.setBalance(execDep.getFirstLegAmount());

        // T records the first-leg amount as settled credit and O records it as settled debit; any
        // other designation sets neither.
        if (regDsgn.equals(RegistryDesignation.T)) {
            reg.setSettledCredit(execDep.getFirstLegAmount());
        } else if (regDsgn.equals(RegistryDesignation.O)) {
            reg.setSettledDebit(execDep.getFirstLegAmount());
        }

        // The leg chooses which settlement date and code apply.
        if (secondLeg) {
            reg.setSettlementDate(execDep.getSecondLegSettlementDate());
            reg.setSettlementCode(execDep.getSecondLegSettlementCode());
        } else {
            reg.setSettlementDate(execDep.getFirstLegSettlementDate());
            reg.setSettlementCode(execDep.getFirstLegSettlementCode());
        }

        // These two dates ignore the leg: the refund date is always the second-leg date and the
        // value date is always the first-leg date.
        reg.setRefundDate(execDep.getSecondLegSettlementDate());
        reg.setValueDate(execDep.getFirstLegSettlementDate());
        reg.setContract(execDep.getContract());

        reg.setTradingDate(exec.getTradingDate());
        reg.setClearingDate(LocalDate.now());
        reg.setPrice(exec.getPrice());
        reg.setCounterPartyId(exec.getCounterPartyId());
        reg.setGroupId(groupId());
        reg.setSessionId(exec.getSessionId());
        reg.setSessionType(sessionType());
        reg.setSection(Section.MKR.getKey());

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
     * Deposit executions parse their side as MoneyFlowSide and fond executions parse it as Side;
     * any other type throws.
     */
    private static ISide getSide(ExecutionCommon exec) {
        if (exec.type().equals(ExecutionType.ExecutionDeposit)) {
            return ISide.parse(MoneyFlowSide.class, exec.getSide());
        } else if (exec.type().equals(ExecutionType.ExecutionFond)) {
            return ISide.parse(Side.class, exec.getSide());
        }
        throw new RuntimeException("Unknown Execution type: " + exec.type());
    }

    /**
     * Maps the account type to a registry capacity. A Clrn account takes the type of the
     * ClearingAccount linked by accountId, or null if there is none. An Info account takes
     * capacity A. Any other type yields null.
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
