/*
 * Runs a fixed list of stages one after another on the same task and, if all succeed, combines
 * their results through the subclass mapper into one successful StageResult; the first failing
 * stage's result is returned unchanged and later stages do not run.
 */
package ru.tordenor.clearing.session.stage.impl.compound;

import java.util.ArrayList;
import java.util.List;

import ru.tordenor.clearing.session.stage.ISessionStage;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;

public abstract class CompoundStage<T> implements ISessionStage {
    private final List<ISessionStage> stages = new ArrayList<>();

    public CompoundStage(ISessionStage... stages) {
        // List.of rejects null elements, so a null stage throws NullPointerException at
        // construction.
        this.stages.addAll(List.of(stages));
    }

    protected abstract Object mapper(List<T> result);

    @Override
    public StageResult<?> submit(Task<?> task) {
        List<Object> innerResults = new ArrayList<>();
        for (ISessionStage stage : stages) {
            StageResult<?> submit = stage.submit(task);
            if (!submit.isSuccess()) return submit;
            innerResults.add(submit.getStageResult());
        }
        StageResult<Object> result = new StageResult<>(null, true);
        result.setStageResult(mapper((List<T>) innerResults));
        return result;
    }

}
