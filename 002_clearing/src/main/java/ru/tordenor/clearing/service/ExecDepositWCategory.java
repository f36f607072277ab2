/*
 * Pairs an execution deposit with the clearing category of its member so both travel as one value,
 * and exposes the deposit's company id directly.
 */
package ru.tordenor.clearing.service;

import ru.zennonia.classes.statics.data.execution.ExecutionDeposit;
import ru.tordenor.platform.enumeration.ClearingCategory;

public class ExecDepositWCategory {
    private final ExecutionDeposit executionDeposit;
    private final ClearingCategory clearingMemberCategory;

    public ExecDepositWCategory(ExecutionDeposit executionDeposit,
                                ClearingCategory clearingMemberCategory) {

        this.executionDeposit = executionDeposit;
        this.clearingMemberCategory = clearingMemberCategory;
    }

    public ExecutionDeposit getExecutionDeposit() {
        return executionDeposit;
    }

    public ClearingCategory getClearingMemberCategory() {
        return clearingMemberCategory;
    }

    /**
     * Delegates to the wrapped deposit, so this call needs a non-null executionDeposit.
     */
    public Long getCompanyId() {
        return executionDeposit.getCompanyId();
    }
}
