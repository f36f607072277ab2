/*
 * Groups DealsPrepare stages and packs their execution lists, matched by position, into one
 * DealsPrepareCompoundResult.
 */
package ru.tordenor.clearing.session.stage.impl.compound;

import java.util.List;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.tordenor.clearing.session.stage.impl.DealsPrepare;
import ru.tordenor.clearing.session.stage.task.result.DealsPrepareCompoundResult;

public class CompoundStageDealsPrepare extends CompoundStage<List<ExecutionCommon>> {

    public CompoundStageDealsPrepare(DealsPrepare... stages) {
        super(stages);
    }

    @Override
    protected Object mapper(List<List<ExecutionCommon>> results) {
        DealsPrepareCompoundResult res = new DealsPrepareCompoundResult();
        res.setExecutionsTrdt(results.get(0));
        res.setExecutionsCurrency(results.get(1));
        res.setExecutionsFinal(results.get(2));
        return res;
    }
}
