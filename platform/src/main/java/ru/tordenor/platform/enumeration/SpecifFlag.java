package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Flags written before a payment purpose (flag key, "_" and the session id).
 * <p>
 * Keys: CS_BLKD=CS_BLKD.
 */
public enum SpecifFlag implements IEnumKey {
    CS_BLKD("CS_BLKD");

    private final String key;

    SpecifFlag(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
