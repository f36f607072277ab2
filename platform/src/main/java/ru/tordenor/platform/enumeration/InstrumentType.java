package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Types of instrument.
 * <p>
 * Keys: BOND=BOND, EQTY=EQTY, CRNC=CRNC, RATE=RATE.
 */
public enum InstrumentType implements IEnumKey {
    BOND("BOND"),
    EQTY("EQTY"),
    CRNC("CRNC"),
    RATE("RATE");

    private final String key;

    InstrumentType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
