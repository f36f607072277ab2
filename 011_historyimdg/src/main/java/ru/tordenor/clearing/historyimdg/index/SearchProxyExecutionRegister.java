/*
 * Search key with both a trading and a clearing date plus the inherited id. The trading date is
 * kept in its own field through overridden accessors, so the parent's field is not used.
 */
package ru.tordenor.clearing.historyimdg.index;

import java.time.LocalDate;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithClearingDate;
import ru.tordenor.clearing.historyimdg.index.field.SearchWithTradingDate;

public class SearchProxyExecutionRegister extends SearchProxy implements SearchWithTradingDate, SearchWithClearingDate {

    /**
     * Read through the overriding getter, not through SearchProxy's own field.
     */
    private LocalDate tradingDate;
    private LocalDate clearingDate;

    @Override
    public LocalDate getTradingDate() {
        return tradingDate;
    }

    @Override
    public void setTradingDate(LocalDate tradingDate) {
        this.tradingDate = tradingDate;
    }

    @Override
    public LocalDate getClearingDate() {
        return clearingDate;
    }

    @Override
    public void setClearingDate(LocalDate clearingDate) {
        this.clearingDate = clearingDate;
    }
}
