/*
 * Builds one registry record for a fund-market execution, on either the money side or the
 * securities side. The caller sets the grid handles, the execution and the designation through the
 * chained setters, then calls build(). build() parses the execution's side and reads the company,
 * trading-clearing registry, account, currency, security and session from grid maps. It then fills
 * the Registry field by field. The designation combined with the side decides whether the record
 * carries money (settlement amount, plus interest for bonds) or securities (quantity).
 */
package ru.tordenor.clearing.session.stage.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Map;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClearingAccount;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.account.InformationAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.zennonia.classes.statics.data.execution.ExecutionFond;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.session.stage.util.RegistryUtil;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.BalanceDimension;
import ru.tordenor.platform.enumeration.ISide;
import ru.tordenor.platform.enumeration.InstrumentType;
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
import ru.tordenor.platform.utils.number.BigDecimalUtil;

public class RegistryFondBuilder implements IRegistryBuilder {

    /**
     * Grid handles set only by imdg(); until that call they are null, so build() must come after
     * it.
     */
    private Imdg<Company> companyImdg;
    private Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
    private Imdg<Account> accountImdg;
    private Imdg<Market> marketImdg;
    private Imdg<Session> sessionImdg;
    private Imdg<ClearingAccount> clearingAccountImdg;
    private Imdg<InformationAccount> informationAccountImdg;
    private Imdg<DepoAccount> depoAccountImdg;
    private Imdg<Currency> currencyImdg;
    private SecuritySelector<Security> scrSlctr;


    /**
     * Execution read by build(). getSide accepts only ExecutionDeposit and ExecutionFond, and the
     * later cast requires an ExecutionFond.
     */
    private ExecutionCommon exec;
    private RegistryDesignation regDsgn;

    /**
     * Instances come only from builder(), one per registry built, because each holds per-build
     * state.
     */
    private RegistryFondBuilder() {
    }

    public static RegistryFondBuilder builder() {
        return new RegistryFondBuilder();
    }


    @Override
    public RegistryFondBuilder imdg(ImdgProvider imdgProvider) {
        // Handles are looked up by map name on every imdg() call, so each builder gets its own set
        // from the given provider.
        this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
        this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
        this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
        this.marketImdg = imdgProvider.getImdg("Map_Market", Market.class);
        this.sessionImdg = imdgProvider.getImdg("Map_Session", Session.class);
        this.clearingAccountImdg = imdgProvider.getImdg("Map_ClearingAccount", ClearingAccount.class);
        this.depoAccountImdg = imdgProvider.getImdg("Map_DepoAccount", DepoAccount.class);
        this.informationAccountImdg = imdgProvider.getImdg("Map_InformationAccount", InformationAccount.class);
        this.currencyImdg = imdgProvider.getImdg("Map_Currency", Currency.class);
        this.scrSlctr = new SecuritySelector<>(imdgProvider, Security.class);
        return this;
    }

    @Override
    public RegistryFondBuilder exec(ExecutionCommon exec) {
        this.exec = exec;
        return this;
    }


    @Override
    public RegistryFondBuilder registryDesignation(RegistryDesignation registryDesignation) {
        this.regDsgn = registryDesignation;
        return this;
    }

    /**
     * Only false is accepted; true throws, because this builder produces no second-leg record.
     */
    @Override
    public IRegistryBuilder returnDeposit(boolean returnDep) {
        if (returnDep) {
            throw new IllegalStateException("cannot create second leg registry for ExecutionFond");
        }
        return this;
    }

    @Override
    public Registry build() {
        // The side is parsed first, so an unsupported execution type fails before any grid lookup.
        ISide side = getSide(exec);
        Registry reg = new Registry();
        reg.setCompanyId(exec.getCompanyId());
        // Created is the build moment, not the trade time.
        reg.setCreated(Instant.now());

        Company company = searchCompany();
        reg.setTradingCode(company.getTradingCode());
        reg.setClearingCode(company.getClearingCode());
        reg.setShortName(company.getShortName());
        reg.setFullName(company.getFullName());

        TradingClearingRegistry tcr = searchTradingClearingRegistry();

        // These stay null or false when neither branch below matches, for example when the side is
        // neither buy nor sell. The record then gets no account or instrument fields, and its
        // balance is the quantity.
        String capacityByAccount = null;
        boolean isMoney = false;
        Account account = null;


        // Example: buy with O, or sell with T, gives the money record. Sell with O, or buy with T,
        // falls to the securities branch.
        if ((regDsgn.equals(RegistryDesignation.O) && side.isBuy()) || (regDsgn.equals(RegistryDesignation.T) && side.isSell())) {
            isMoney = true;
            reg.setAccountId(tcr.getMoneyAccountId());
            // With no money account id, accountId is set to null and the capacity and account
            // fields stay unset.
            if (tcr.getMoneyAccountId() != null) {
                account = accountImdg.getSingleObjectByID(tcr.getMoneyAccountId());
                capacityByAccount = defineCapacityByAccountType(account.getAccountType(), tcr.getMoneyAccountId());
            }

            reg.setRegistryInstrumentType(RegistryInstrumentType.M.getKey());
            reg.setBalanceDimension(BalanceDimension.MONY.getKey());

            // The currency matching the settlement currency code fills the security id and symbol
            // of a money record.
            Currency currency = currencyImdg.getFirstObjectByFieldValues(Map.of("currencyCode", exec.getSettlementCurrency()));

            reg.setSecurityId(currency.getId());
            reg.setSecuritySymbol(currency.getCurrencyCode());

        } else if ((regDsgn.equals(RegistryDesignation.T) && side.isBuy()) || (regDsgn.equals(RegistryDesignation.O) && side.isSell())) {
            isMoney = false;
            reg.setAccountId(tcr.getDepoAccountId());
            DepoAccount depoAccount = null;
            if (tcr.getDepoAccountId() != null) {
                account = accountImdg.getSingleObjectByID(tcr.getDepoAccountId());
                depoAccount = depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", tcr.getDepoAccountId()));
            }

            // For securities, the capacity is the depo account type. It stays null when there is
            // no depo account id or no matching depo record.
            if (depoAccount != null) {
                capacityByAccount = depoAccount.getDepoAccountType();
            }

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


        // The capacity is written only when resolved; otherwise the Registry keeps its own
        // default.
        if (capacityByAccount != null) {
            reg.setRegistryCapacity(capacityByAccount);
        }
        reg.setRegistryUnit(RegistryUnit.T.getKey());
        // The code is computed from reg as filled at this point. Fields set after this line are
        // not yet on the record when it runs.
        reg.setRegistryCode(RegistryUtil.clearingCode(reg));

        reg.setTradingClearingRegistryId(exec.getTradingClearingRegistryId());
        reg.setTradingClearingRegistry(tcr.getCode());

        reg.setRegistryStatus(RegistryStatus.PROC.getKey());

        // The cast fails with ClassCastException for an ExecutionDeposit, which getSide let
        // through.
        ExecutionFond execFond = (ExecutionFond) exec;

        if (isMoney) {
            Security security = scrSlctr.selectSecurityById(execFond.getSecurityId());
            // For bonds, only the interest is rounded to 2 places HALF_UP before adding. Example:
            // settlement 1000.00 and interest 12.345 give 12.35, so the balance is 1012.35.
            if (InstrumentType.BOND.equalsByKey(security.getInstrumentType())) {
                BigDecimal stlAmt = BigDecimalUtil.safeBD(execFond.getSettlementAmount());
                BigDecimal intAmt = BigDecimalUtil.safeBD(execFond.getInterestAmount());
                reg.setBalance(stlAmt.add(intAmt.setScale(2, RoundingMode.HALF_UP)));
            } else {
                // Non-bond money balances use the settlement amount as is, without safeBD.
                reg.setBalance(execFond.getSettlementAmount());
            }
        } else {
            // A securities record's balance is the quantity, matching the PICS dimension set
            // above.
            reg.setBalance(execFond.getQuantity());
        }
        reg.setSettlementDate(execFond.getSettlementDate());
        reg.setValueDate(execFond.getSettlementDate());
        reg.setSettlementCode(execFond.getSettlementCode());
        reg.setTradingDate(exec.getTradingDate());
        // The clearing date is the local system date when build() runs.
        reg.setClearingDate(LocalDate.now());
        reg.setPrice(exec.getPrice());

        reg.setCounterPartyId(exec.getCounterPartyId());
        // groupId holds the exchange execution id, which imdgRegSearch matches when it looks for
        // an existing record.
        reg.setGroupId(groupId());
        reg.setSessionId(exec.getSessionId());
        reg.setSessionType(sessionType());
        reg.setSection(Section.FOND.getKey());

        return reg;
    }

    private Long groupId() {
        return exec.getExchangeExecutionId();

    }

    private String sessionType() {
        // The session type is copied from the session record found by the execution's session id.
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
     * Deposits parse with MoneyFlowSide and fund executions with Side. Currency executions throw
     * here, unlike the matching helper in the stage class.
     */
    private static ISide getSide(ExecutionCommon exec) {

        if (exec.type().equals(ExecutionType.ExecutionDeposit)) {
            return ISide.parse(MoneyFlowSide.class, exec.getSide());
        } else if (exec.type().equals(ExecutionType.ExecutionFond)) {
            return ISide.parse(Side.class, exec.getSide());
        } else {
            throw new RuntimeException("Unknown Execution type: " + exec.type());
        }
    }

    /**
     * Clrn accounts take their clearing account's type, or null if none is found. Info accounts
     * get capacity A. Any other type returns null, so the capacity is left unset.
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
