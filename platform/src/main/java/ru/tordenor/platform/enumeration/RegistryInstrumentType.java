package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Instrument type of a registry: money or securities.
 * <p>
 * Keys: M=M, S=S.
 */
public enum RegistryInstrumentType implements IEnumKey {
    M("M"),
    S("S");

    private final String key;

    RegistryInstrumentType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
