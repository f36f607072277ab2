package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Account kind letter.
 * <p>
 * Keys: A=A, B=B.
 */
public enum AccType implements IEnumKey {
    A("A"),
    B("B");

    private final String key;

    AccType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
