package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Types of company profile document.
 * <p>
 * Keys: cntr=CNTR, xcnt=XCNT.
 */
public enum DocumentTypes implements IEnumKey {
    cntr("CNTR"),
    xcnt("XCNT");

    private final String key;

    DocumentTypes(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
