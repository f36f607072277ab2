package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Side of a money flow (deposit deals): buy or sell; the keys equal the constant names.
 * <p>
 * Keys: BUY=BUY, SELL=SELL.
 */
public enum MoneyFlowSide implements IEnumKey, ISide {
    BUY("BUY"),
    SELL("SELL");

    private final String key;

    MoneyFlowSide(String key) {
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
