package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Designation of a registry.
 * <p>
 * Keys: A=A, O=O, T=T, D=D, L=L, C=C.
 */
public enum RegistryDesignation implements IEnumKey {
    A("A"),
    O("O"),
    T("T"),
    D("D"),
    L("L"),
    C("C");

    private final String key;

    RegistryDesignation(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
