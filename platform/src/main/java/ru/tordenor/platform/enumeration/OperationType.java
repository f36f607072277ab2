package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Type of a registry operation in reports, by the sign of the balance: credit (not negative) or debit (negative).
 * <p>
 * Keys: Credit=C, Debit=D.
 */
public enum OperationType implements IEnumKey {
    Credit("C"),
    Debit("D");

    private final String key;

    OperationType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /** The code written to reports (the key). */
    public String getCode() {
        return key;
    }

    /** Debit for a negative value, otherwise (zero, positive or null) credit. */
    public static OperationType forBigDecimal(java.math.BigDecimal value) {
        return value != null && value.signum() < 0 ? Debit : Credit;
    }
}
