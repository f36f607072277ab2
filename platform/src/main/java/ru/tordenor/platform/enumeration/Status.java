package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of an object (planner entries, tasks, securities ...).
 * <p>
 * Keys: Active=ACTV, Blocked=BLKD, Cancel=CNCL.
 */
public enum Status implements IEnumKey {
    Active("ACTV"),
    Blocked("BLKD"),
    Cancel("CNCL");

    private final String key;

    Status(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
