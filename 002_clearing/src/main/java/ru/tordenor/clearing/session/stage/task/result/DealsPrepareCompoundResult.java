/*
 * Result holder with three ExecutionCommon lists, Trdt, currency and final, which
 * RequirementsAndObligationCreationCompoundPayload.create reads to build its payload. No list is
 * defaulted or copied: each getter returns the stored reference, which is null until set, and each
 * setter stores the caller's list as is.
 */
package ru.tordenor.clearing.session.stage.task.result;

import java.util.List;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;

public class DealsPrepareCompoundResult {
    private List<ExecutionCommon> executionsTrdt;
    private List<ExecutionCommon> executionsCurrency;
    private List<ExecutionCommon> executionsFinal;

    public List<ExecutionCommon> getExecutionsTrdt() {
        return executionsTrdt;
    }

    public void setExecutionsTrdt(List<ExecutionCommon> executionsTrdt) {
        this.executionsTrdt = executionsTrdt;
    }

    public List<ExecutionCommon> getExecutionsCurrency() {
        return executionsCurrency;
    }

    public void setExecutionsCurrency(List<ExecutionCommon> executionsCurrency) {
        this.executionsCurrency = executionsCurrency;
    }

    public List<ExecutionCommon> getExecutionsFinal() {
        return executionsFinal;
    }

    public void setExecutionsFinal(List<ExecutionCommon> executionsFinal) {
        this.executionsFinal = executionsFinal;
    }
}
