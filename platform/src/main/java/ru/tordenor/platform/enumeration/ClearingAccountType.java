package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Kinds of clearing account (ClearingAccount.clearingAccountType); the keys are the AccountType keys of the same kinds.
 * <p>
 * Keys: Clrn=CLRN, Tran=TRAN, Dtrn=DTRN.
 */
public enum ClearingAccountType implements IEnumKey {
    Clrn("CLRN"),
    Tran("TRAN"),
    Dtrn("DTRN");

    private final String key;

    ClearingAccountType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
