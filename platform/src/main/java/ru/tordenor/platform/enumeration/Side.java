package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Side of a trade in the securities market; the keys are the single letters B and S.
 * <p>
 * Keys: BUY=B, SELL=S.
 */
public enum Side implements IEnumKey, ISide {
    BUY("B"),
    SELL("S");

    private final String key;

    Side(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean isBuy() {
        return this == BUY;
    }

    @Override
    public boolean isSell() {
        return this == SELL;
    }
}
