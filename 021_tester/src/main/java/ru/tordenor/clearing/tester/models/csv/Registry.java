/*
 * Holds the five text columns of one CSV row, with OpenCSV filling each field from the header
 * column named in its annotation. Every value stays a String, balance included, so no numeric
 * parsing or validation happens when a row is bound. Equality and hashing use all five fields,
 * while natural ordering uses the account alone.
 */
package ru.tordenor.clearing.tester.models.csv;

import com.opencsv.bean.CsvBindByName;

import java.util.Objects;

public class Registry implements CsvParsed, Comparable<Registry> {
    /**
     * Binding is by header name, so the column order in the file does not matter, only the header
     * spelling.
     */
    @CsvBindByName(column = "account")
    private String account;

    @CsvBindByName(column = "registry_designation")
    private String registryDesignation;

    @CsvBindByName(column = "registry_unit")
    private String registryUnit;

    @CsvBindByName(column = "security_symbol")
    private String securitySymbol;

    /**
     * Kept as raw text, so "1.50" and "1.5" are stored unchanged and make two unequal Registry
     * objects.
     */
    @CsvBindByName(column = "balance")
    private String balance;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegistryDesignation() {
        return registryDesignation;
    }

    public void setRegistryDesignation(String registryDesignation) {
        this.registryDesignation = registryDesignation;
    }

    public String getRegistryUnit() {
        return registryUnit;
    }

    public void setRegistryUnit(String registryUnit) {
        this.registryUnit = registryUnit;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Registry registry = (Registry) o;
        // Compares every field with Objects.equals, which treats two nulls as equal, so two rows
        // differing only in balance are unequal.
        return Objects.equals(account, registry.account) && Objects.equals(registryDesignation, registry.registryDesignation) && Objects.equals(registryUnit, registry.registryUnit) && Objects.equals(securitySymbol, registry.securitySymbol) && Objects.equals(balance, registry.balance);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, registryDesignation, registryUnit, securitySymbol, balance);
    }

    @Override
    public String toString() {
        return "Registry{" +
                "account='" + account + '\'' +
                ", registryDesignation='" + registryDesignation + '\'' +
                ", registryUnit='" + registryUnit + '\'' +
                ", securitySymbol='" + securitySymbol + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }

    /**
     * Orders lexicographically by account text only, so "10" sorts before "9". Rows sharing an
     * account compare as 0 even when equals returns false. Both accounts must be non-null, since
     * compareTo is called on them directly.
     */
    @Override
    public int compareTo(Registry o) {
        return this.account.compareTo(o.account);
    }

}
