package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a statement operation.
 * <p>
 * Keys: Pending=Pending, Executed=Executed, Rejected=Rejected.
 */
public enum OperationStatus implements IEnumKey {
    Pending("Pending"),
    Executed("Executed"),
    Rejected("Rejected");

    private final String key;

    OperationStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
