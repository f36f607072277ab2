package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Market (class) codes of the exchange.
 * <p>
 * Keys: XMNSKFLO=XMNSKFLO.
 */
public enum MarketCode implements IEnumKey {
    XMNSKFLO("XMNSKFLO");

    private final String key;

    MarketCode(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
