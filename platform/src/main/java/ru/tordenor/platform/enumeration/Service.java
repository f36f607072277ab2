package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Services a relation between two companies stands for (Relation.service).
 * <p>
 * Keys: MKR=MKR, FOND=FOND.
 */
public enum Service implements IEnumKey {
    MKR("MKR"),
    FOND("FOND");

    private final String key;

    Service(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
