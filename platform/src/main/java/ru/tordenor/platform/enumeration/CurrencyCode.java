package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Currency codes.
 * <p>
 * Keys: RUB=RUB.
 */
public enum CurrencyCode implements IEnumKey {
    RUB("RUB");

    private final String key;

    CurrencyCode(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    /** True for the rouble codes "RUB" and "RUR" (any case); false for null. */
    public static boolean isRub(String code) {
        return code != null && ("RUB".equalsIgnoreCase(code.trim()) || "RUR".equalsIgnoreCase(code.trim()));
    }

    /** Like {@link #isRub(String)}, but a missing (null or blank) code also counts as roubles, the default currency. */
    public static boolean isRubDefault(String code) {
        return code == null || code.isBlank() || isRub(code);
    }
}
