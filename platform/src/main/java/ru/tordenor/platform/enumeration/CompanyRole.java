package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Roles of a company.
 * <p>
 * Keys: ODEP=ODEP, SETH=SETH.
 */
public enum CompanyRole implements IEnumKey {
    ODEP("ODEP"),
    SETH("SETH");

    private final String key;

    CompanyRole(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
