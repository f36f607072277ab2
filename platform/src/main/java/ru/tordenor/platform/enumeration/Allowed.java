package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Whether an operation (e.g. a registry's coverage) is allowed; the keys equal the CoverageStatus keys.
 * <p>
 * Keys: ALLOWED=ALWD, DENIED=DEND.
 */
public enum Allowed implements IEnumKey {
    ALLOWED("ALWD"),
    DENIED("DEND");

    private final String key;

    Allowed(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
