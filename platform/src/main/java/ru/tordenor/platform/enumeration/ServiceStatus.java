package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a service (admission) of a company.
 * <p>
 * Keys: Active=ACTV, Appl=APPL, Suspended=SSPD, Reopened=ROPN, Closed=CLOS, Blocked=BLKD.
 */
public enum ServiceStatus implements IEnumKey {
    Active("ACTV"),
    Appl("APPL"),
    Suspended("SSPD"),
    Reopened("ROPN"),
    Closed("CLOS"),
    Blocked("BLKD");

    private final String key;

    ServiceStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
