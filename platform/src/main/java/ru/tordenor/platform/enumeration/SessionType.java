package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Types of clearing session.
 * <p>
 * Keys: TRDT=TRDT, UNIT=UNIT, CURR=CURR, FINL=FINL, IPO0=IPO0, IPOB=IPOB, IPOT=IPOT, LIQU=LIQU, MEDM=MEDM, XDEP=XDEP.
 */
public enum SessionType implements IEnumKey {
    TRDT("TRDT"),
    UNIT("UNIT"),
    CURR("CURR"),
    FINL("FINL"),
    IPO0("IPO0"),
    IPOB("IPOB"),
    IPOT("IPOT"),
    LIQU("LIQU"),
    MEDM("MEDM"),
    XDEP("XDEP");

    private final String key;

    SessionType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
