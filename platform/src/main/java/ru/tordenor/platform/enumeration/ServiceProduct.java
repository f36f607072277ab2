/*
 * Holds a single service product, ZERO, whose key is the same text as its name and is returned by
 * getKey.
 */
package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Service products.
 * <p>
 * Keys: ZERO=ZERO.
 */
public enum ServiceProduct implements IEnumKey {
    ZERO("ZERO");

    private final String key;

    ServiceProduct(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
