/*
 * Account types are keyed by upper-case codes, and IEnumKey.getEnumByKey matches case-sensitively,
 * so "CLRN" finds Clrn while "Clrn" does not.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

/**
 * Типы счетов
 */
public enum AccountType implements IEnumKey {

    Clrn("CLRN"),
    Bank("BANK"),
    Info("INFO"),
    Tran("TRAN"),
    Corr("CORR"),
    Anlt("ANLT"),
    Depo("DEPO"),
    Dtrn("DTRN");


    private final String key;

    AccountType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return this.key;
    }

}
