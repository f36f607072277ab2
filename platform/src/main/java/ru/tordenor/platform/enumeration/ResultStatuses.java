package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Result of an exported journal entry.
 * <p>
 * Keys: success=success, notSuccess=notSuccess.
 */
public enum ResultStatuses implements IEnumKey {
    success("success"),
    notSuccess("notSuccess");

    private final String key;

    ResultStatuses(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /** success for true, notSuccess for false or null. */
    public static ResultStatuses successOrNot(Boolean result) {
        return Boolean.TRUE.equals(result) ? success : notSuccess;
    }
}
