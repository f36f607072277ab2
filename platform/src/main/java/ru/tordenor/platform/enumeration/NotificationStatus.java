package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a notification: pending, accepted, cancelled.
 * <p>
 * Keys: PEND=PEND, ACPT=ACPT, CNCL=CNCL.
 */
public enum NotificationStatus implements IEnumKey {
    PEND("PEND"),
    ACPT("ACPT"),
    CNCL("CNCL");

    private final String key;

    NotificationStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
