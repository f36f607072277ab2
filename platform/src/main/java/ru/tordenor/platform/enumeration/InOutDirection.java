package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Direction of a statement: incoming or outgoing.
 * <p>
 * Keys: in=in, out=out.
 */
public enum InOutDirection implements IEnumKey {
    in("in"),
    out("out");

    private final String key;

    InOutDirection(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
