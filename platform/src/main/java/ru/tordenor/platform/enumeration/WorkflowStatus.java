package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Workflow status of an object (companies, accounts, securities ...).
 * <p>
 * Keys: Active=ACTV, Blocked=BLKD.
 */
public enum WorkflowStatus implements IEnumKey {
    Active("ACTV"),
    Blocked("BLKD");

    private final String key;

    WorkflowStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
