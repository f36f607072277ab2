package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Purpose of a trading clearing registry.
 * <p>
 * Keys: C=C.
 */
public enum TradingClearingRegistryPurpose implements IEnumKey {
    C("C");

    private final String key;

    TradingClearingRegistryPurpose(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
