package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Result of an SDF processing.
 * <p>
 * Keys: OK=OK.
 */
public enum SdfResult implements IEnumKey {
    OK("OK");

    private final String key;

    SdfResult(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
