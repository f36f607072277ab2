package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a clearing session: active or closed.
 * <p>
 * Keys: ACTV=ACTV, CLOS=CLOS.
 */
public enum SessionStatus implements IEnumKey {
    ACTV("ACTV"),
    CLOS("CLOS");

    private final String key;

    SessionStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
