package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Unit of a registry; each key equals its constant name.
 * <p>
 * Keys: T=T, A=A, R=R, F=F, B=B, X=X, U=U, I=I, V=V.
 */
public enum RegistryUnit implements IEnumKey {
    T("T"),
    A("A"),
    R("R"),
    F("F"),
    B("B"),
    X("X"),
    U("U"),
    I("I"),
    V("V");

    private final String key;

    RegistryUnit(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
