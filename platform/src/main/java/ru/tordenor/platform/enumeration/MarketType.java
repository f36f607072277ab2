package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Primary or secondary market.
 * <p>
 * Keys: PRMR=PRMR, SCND=SCND.
 */
public enum MarketType implements IEnumKey {
    PRMR("PRMR"),
    SCND("SCND");

    private final String key;

    MarketType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
