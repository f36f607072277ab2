package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * The SDF table a statement came from or goes to.
 * <p>
 * Keys: type1=type1, type6=type6, type08=type08, type10=type10, type20=type20, type21=type21, type57=type57.
 */
public enum InOutSDfType implements IEnumKey {
    type1("type1"),
    type6("type6"),
    type08("type08"),
    type10("type10"),
    type20("type20"),
    type21("type21"),
    type57("type57");

    private final String key;

    InOutSDfType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
