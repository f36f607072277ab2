/*
 * Search key that adds a clearing date to the inherited trading date and id, for lookups of
 * payment instructions by clearing date.
 */
package ru.tordenor.clearing.historyimdg.index;

import java.time.LocalDate;

import ru.tordenor.clearing.historyimdg.index.field.SearchWithClearingDate;

public class SearchProxyMoneyPaymentInstructionRegister extends SearchProxy implements SearchWithClearingDate {

    private LocalDate clearingDate;

    @Override
    public LocalDate getClearingDate() {
        return clearingDate;
    }

    @Override
    public void setClearingDate(LocalDate clearingDate) {
        this.clearingDate = clearingDate;
    }
}
