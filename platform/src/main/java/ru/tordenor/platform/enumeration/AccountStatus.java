package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of an account (key stored in Account.status).
 * <p>
 * Keys: ACTIVE=ACTV (the key that 003_account writes for an active account), BLOCKED=BLKD, CLOSE=CLOS.
 */
public enum AccountStatus implements IEnumKey {
    ACTIVE("ACTV"),
    BLOCKED("BLKD"),
    CLOSE("CLOS");

    private final String key;

    AccountStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
