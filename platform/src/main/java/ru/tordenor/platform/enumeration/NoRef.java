package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Marker of a document without reference.
 * <p>
 * Keys: NONREF=NONREF.
 */
public enum NoRef implements IEnumKey {
    NONREF("NONREF");

    private final String key;

    NoRef(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
