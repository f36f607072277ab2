package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Category of a clearing member; "_Undefined" stands for a missing or unknown category (IEnumKey.getEnumByKeyOrUndefined).
 * <p>
 * Keys: B=B, C=C, F=F, I=I, K=K, T=T, V=V, Undefined=_Undefined.
 */
public enum ClearingCategory implements IEnumKey {
    B("B"),
    C("C"),
    F("F"),
    I("I"),
    K("K"),
    T("T"),
    V("V"),
    Undefined("_Undefined");

    private final String key;

    ClearingCategory(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
