package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a scheduled task.
 * <p>
 * Keys: Active=ACTV.
 */
public enum TaskStatus implements IEnumKey {
    Active("ACTV");

    private final String key;

    TaskStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
