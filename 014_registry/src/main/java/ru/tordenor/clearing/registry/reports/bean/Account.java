/*
 * Bean for one account row; the id comes from the base class, AccountRowMapper fills only id and
 * type, and Account2RowMapper adds the account string.
 */
package ru.tordenor.clearing.registry.reports.bean;

/**
 * Счёт (ACCOUNT: ID, ACCOUNT_TYPE, ACCOUNT).
 */
public class Account extends BusinessObject {
    private String accountType;
    private String account;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
