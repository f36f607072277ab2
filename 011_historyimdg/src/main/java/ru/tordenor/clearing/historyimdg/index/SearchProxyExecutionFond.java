/*
 * Search key whose trading date lives in its own field, because it overrides the inherited
 * accessors, so the parent's field stays unset.
 */
package ru.tordenor.clearing.historyimdg.index;

import java.time.LocalDate;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithTradingDate;

public class SearchProxyExecutionFond extends SearchProxy implements SearchWithTradingDate {

    private LocalDate tradingDate;

    @Override
    public LocalDate getTradingDate() {
        return tradingDate;
    }

    @Override
    public void setTradingDate(LocalDate tradingDate) {
        this.tradingDate = tradingDate;
    }
}
