/*
 * Collects the parts of a trading clearing registry (company, money account, optional depo
 * account, status, optional registry type) through a fluent builder. The builder and the finished
 * object are the same class. builder() starts an empty instance, the setters fill it and return
 * it, and build() copies the current values into a new instance. Later setter calls on the builder
 * therefore do not change objects that were already built. The two optional parts start empty,
 * while company, money account and status stay null unless they are set.
 */
package ru.tordenor.clearing.account.model;

import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.enumeration.TradingClearingRegistryType;

public class TradingClearingRegistryBusiness {
    private Company company;
    private Account moneyAccount;
    private Status status;
    /**
     * Starts empty so that getDepoAccount never returns null when no depo account is given.
     */
    private Optional<DepoAccount> depoAccount = Optional.empty();
    private Optional<TradingClearingRegistryType> tradingClearingRegistryType = Optional.empty();

    /**
     * Private, so instances come only from builder() or build().
     */
    private TradingClearingRegistryBusiness() {

    }

    public static TradingClearingRegistryBusiness builder() {
        return new TradingClearingRegistryBusiness();
    }

    public TradingClearingRegistryBusiness company(Company company) {
        this.company = company;
        return this;
    }

    public TradingClearingRegistryBusiness moneyAccount(Account moneyAccount) {
        this.moneyAccount = moneyAccount;
        return this;
    }

    public TradingClearingRegistryBusiness depoAccount(DepoAccount depoAccount) {
        // Optional.of throws NullPointerException on a null argument, so a null depo account fails
        // here rather than being stored as empty.
        this.depoAccount = Optional.of(depoAccount);
        return this;
    }

    public TradingClearingRegistryBusiness status(Status status) {
        this.status = status;
        return this;
    }

    public TradingClearingRegistryBusiness tradingClearingRegistryType(TradingClearingRegistryType tradingClearingRegistryType) {
        // As with depoAccount, a null argument throws instead of leaving the type empty.
        this.tradingClearingRegistryType = Optional.of(tradingClearingRegistryType);
        return this;
    }

    /**
     * Copies field by field into a fresh object. The copy shares the same Company, Account and
     * Optional references, and build() can be called repeatedly to get separate instances.
     */
    public TradingClearingRegistryBusiness build() {
        TradingClearingRegistryBusiness tradingClearingRegistryBusiness = new TradingClearingRegistryBusiness();
        tradingClearingRegistryBusiness.company = company;
        tradingClearingRegistryBusiness.status = status;
        tradingClearingRegistryBusiness.depoAccount = depoAccount;
        tradingClearingRegistryBusiness.moneyAccount = moneyAccount;
        tradingClearingRegistryBusiness.tradingClearingRegistryType = tradingClearingRegistryType;
        return tradingClearingRegistryBusiness;
    }

    public Company getCompany() {
        return company;
    }

    public Account getMoneyAccount() {
        return moneyAccount;
    }

    public Optional<DepoAccount> getDepoAccount() {
        return depoAccount;
    }

    public Status getStatus() {
        return status;
    }

    public Optional<TradingClearingRegistryType> getTradingClearingRegistryType() {
        return tradingClearingRegistryType;
    }
}
