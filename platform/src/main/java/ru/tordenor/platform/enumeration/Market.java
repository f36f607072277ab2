/*
 * A one-constant enumeration whose key equals the constant's name.
 */
package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Markets.
 * <p>
 * Keys: mkrs=mkrs.
 */
public enum Market implements IEnumKey {
    mkrs("mkrs");

    private final String key;

    Market(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        // Key lookups through IEnumKey compare against this string.
        return key;
    }
}
