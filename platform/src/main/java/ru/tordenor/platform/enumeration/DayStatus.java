package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Status of a calendar day (ClearingCalendar.dayStatus).
 * <p>
 * Keys: Workday=Workday.
 */
public enum DayStatus implements IEnumKey {
    Workday("Workday");

    private final String key;

    DayStatus(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
