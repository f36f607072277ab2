package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Operation codes of depo instructions: delivery free, receipt free.
 * <p>
 * Keys: DELFREE=DELFREE, RECFREE=RECFREE.
 */
public enum OperationCode implements IEnumKey {
    DELFREE("DELFREE"),
    RECFREE("RECFREE");

    private final String key;

    OperationCode(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
