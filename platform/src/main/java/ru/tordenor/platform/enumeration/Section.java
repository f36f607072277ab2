/*
 * Lists the four market sections as constants; each carries a string key equal to its own name,
 * which getKey returns unchanged.
 */
package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Market sections.
 * <p>
 * Keys: FOND=FOND, CURR=CURR, MKR=MKR, MULT=MULT.
 */
public enum Section implements IEnumKey {
    FOND("FOND"),
    CURR("CURR"),
    MKR("MKR"),
    MULT("MULT");

    private final String key;

    Section(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
