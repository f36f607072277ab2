package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Priority of a notification.
 * <p>
 * Keys: LOW=LOW, HIGH=HIGH.
 */
public enum Priority implements IEnumKey {
    LOW("LOW"),
    HIGH("HIGH");

    private final String key;

    Priority(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
