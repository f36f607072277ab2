package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Kind of statement: full or incremental.
 * <p>
 * Keys: full=full, incr=incr.
 */
public enum StatementType implements IEnumKey {
    full("full"),
    incr("incr");

    private final String key;

    StatementType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
