package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * SWT text tables; each key equals its constant name.
 * <p>
 * Keys: SDF_09=SDF_09, SDF_11=SDF_11, SDF_12=SDF_12, SDF_14=SDF_14.
 */
public enum SwtTable implements IEnumKey {
    SDF_09("SDF_09"),
    SDF_11("SDF_11"),
    SDF_12("SDF_12"),
    SDF_14("SDF_14");

    private final String key;

    SwtTable(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
