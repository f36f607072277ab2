package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a registry; each key equals its constant name.
 * <p>
 * Keys: OK=OK, CLRD=CLRD, PROC=PROC, NACK=NACK, NACC=NACC, FAIL=FAIL, UNCV=UNCV, MNG=MNG, POOL=POOL, SPLT=SPLT.
 */
public enum RegistryStatus implements IEnumKey {
    OK("OK"),
    CLRD("CLRD"),
    PROC("PROC"),
    NACK("NACK"),
    NACC("NACC"),
    FAIL("FAIL"),
    UNCV("UNCV"),
    MNG("MNG"),
    POOL("POOL"),
    SPLT("SPLT");

    private final String key;

    RegistryStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
