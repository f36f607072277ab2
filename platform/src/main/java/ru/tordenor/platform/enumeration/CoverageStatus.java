package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Coverage of a registry: allowed, denied, not defined.
 * <p>
 * Keys: NULL=NULL, ALWD=ALWD, DEND=DEND.
 */
public enum CoverageStatus implements IEnumKey {
    NULL("NULL"),
    ALWD("ALWD"),
    DEND("DEND");

    private final String key;

    CoverageStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
