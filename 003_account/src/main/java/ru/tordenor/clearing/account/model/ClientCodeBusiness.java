/*
 * Holds one client code together with its company, money and depo accounts, current accounts,
 * trading clearing registry and a status. All values are set once through the constructor and kept
 * exactly as passed, with no checks and no copies. Note that both code and status are typed as
 * Status.
 */
package ru.tordenor.clearing.account.model;

import java.util.List;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.platform.enumeration.Status;

public class ClientCodeBusiness {
    private Status code;
    private Company company;
    private Account moneyAccount;
    private Account depoAccount;
    private List<Account> currentAccounts;
    private TradingClearingRegistry tradingClearingRegistry;
    /**
     * Separate from code, although both hold Status values.
     */
    private Status status;

    public ClientCodeBusiness(Status code,
                              Company company,
                              Account moneyAccount,
                              Account depoAccount,
                              List<Account> currentAccounts,
                              TradingClearingRegistry tradingClearingRegistry,
                              Status status) {
        this.code = code;
        this.company = company;
        this.moneyAccount = moneyAccount;
        this.depoAccount = depoAccount;
        // The caller's list is stored as-is, so later changes to that list show up here.
        this.currentAccounts = currentAccounts;
        this.tradingClearingRegistry = tradingClearingRegistry;
        this.status = status;
    }
}
