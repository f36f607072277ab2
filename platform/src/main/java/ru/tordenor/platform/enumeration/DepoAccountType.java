package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Kinds of depo account (an account number containing "BC" is of type C).
 * <p>
 * Keys: C=C.
 */
public enum DepoAccountType implements IEnumKey {
    C("C");

    private final String key;

    DepoAccountType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
