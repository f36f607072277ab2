/*
 * Getter and setter pair exposing a LocalDate trading date on implementing objects.
 */
package ru.tordenor.clearing.historyimdg.index.field;

import java.time.LocalDate;

public interface SearchWithTradingDate {
    LocalDate getTradingDate();
    void setTradingDate (LocalDate tradingDate);
}
