/*
 * Getter and setter pair exposing a LocalDate clearing date on implementing objects.
 */
package ru.tordenor.clearing.historyimdg.index.field;

import java.time.LocalDate;

public interface SearchWithClearingDate {
    LocalDate getClearingDate();
    void setClearingDate (LocalDate clearingDate);
}
