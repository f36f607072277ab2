package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Dimension of a balance: money or pieces (securities).
 * <p>
 * Keys: MONY=MONY, PICS=PICS.
 */
public enum BalanceDimension implements IEnumKey {
    MONY("MONY"),
    PICS("PICS");

    private final String key;

    BalanceDimension(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
