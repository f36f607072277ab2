package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a payment transaction.
 * <p>
 * Keys: notSent=notSent, sent=sent, ok=ok, fail=fail, cher=cher, stld=stld.
 */
public enum TransactionStatus implements IEnumKey {
    notSent("notSent"),
    sent("sent"),
    ok("ok"),
    fail("fail"),
    cher("cher"),
    stld("stld");

    private final String key;

    TransactionStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
