package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Kinds of account; each key is the constant name in upper case (Clrn has key "CLRN").
 * <p>
 * Keys: Clrn=CLRN, Bank=BANK, Info=INFO, Tran=TRAN, Corr=CORR, Anlt=ANLT, Depo=DEPO, Dtrn=DTRN.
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
        return key;
    }
}
