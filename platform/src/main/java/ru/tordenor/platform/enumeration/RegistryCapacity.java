package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Capacity of a registry.
 * <p>
 * Keys: A=A, B=B, Z=Z, C=C, E=E, P=P.
 */
public enum RegistryCapacity implements IEnumKey {
    A("A"),
    B("B"),
    Z("Z"),
    C("C"),
    E("E"),
    P("P");

    private final String key;

    RegistryCapacity(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
