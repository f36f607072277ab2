/*
 * Holds the report period as two LocalDate values; this class does not check that the start comes
 * before the end, and either date stays null until set.
 */
package ru.tordenor.clearing.registry.conf.properties;

import java.time.LocalDate;

/**
 * Период отчётов: первый и последний день, оба включительно.
 */
public class PeriodProperties {
    private LocalDate startDate;
    private LocalDate endDate;

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // Both dates print in LocalDate's ISO form, year-month-day, or as null when unset.
        return "PeriodProperties{startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
