/*
 * Repackages the three ExecutionCommon lists of a DealsPrepareCompoundResult, the Trdt, currency
 * and final ones, as a payload of the same shape.
 */
package ru.tordenor.clearing.session.stage.task;

import java.util.List;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.tordenor.clearing.session.stage.task.result.DealsPrepareCompoundResult;

public class RequirementsAndObligationCreationCompoundPayload {
    /**
     * Each list field stays null until it is set, either by create or by its setter.
     */
    private List<ExecutionCommon> executionsTrdt;

    private List<ExecutionCommon> executionsCurrency;

    private List<ExecutionCommon> executionsFinal;

    /**
     * Copies list references, not contents: both objects share the same lists, so a change made to
     * a list through one is seen through the other. Null lists pass through unchanged, and a null
     * stageResult throws NullPointerException.
     */
    public static RequirementsAndObligationCreationCompoundPayload create(DealsPrepareCompoundResult stageResult) {
        RequirementsAndObligationCreationCompoundPayload p = new RequirementsAndObligationCreationCompoundPayload();
        p.setExecutionsTrdt(stageResult.getExecutionsTrdt());
        p.setExecutionsCurrency(stageResult.getExecutionsCurrency());
        p.setExecutionsFinal(stageResult.getExecutionsFinal());
        return p;
    }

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
