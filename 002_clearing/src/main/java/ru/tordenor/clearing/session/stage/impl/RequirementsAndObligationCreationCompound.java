/*
 * Builds registers from three payload lists of executions (fond, currency and deposit) by walking
 * them together in trade-time order. Each list is sorted, then each loop pass asks the inherited
 * matchExecutions for a pair at each list's cursor and keeps the pair whose first execution is
 * earliest. That pair is passed to the inherited createRegisters, and the matching cursor moves
 * past it. The cursors are shared between the loop and safeMatch through one-element arrays.
 */
package ru.tordenor.clearing.session.stage.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;
import ru.tordenor.clearing.session.stage.StageResult;
import ru.tordenor.clearing.session.stage.Task;
import ru.tordenor.clearing.session.stage.TaskType;
import ru.tordenor.clearing.session.stage.task.RequirementsAndObligationCreationCompoundPayload;
import ru.tordenor.clearing.util.ComparatorUtil;
import ru.tordenor.platform.classes.base.interfaces.ExecutionType;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.collection.Pair;

@Service
@Scope("prototype")
public class RequirementsAndObligationCreationCompound extends RequirementsAndObligationCreation {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    public RequirementsAndObligationCreationCompound(ImdgProvider imdgProvider) {
        super(imdgProvider);
    }

    @Override
    public StageResult<?> submit(Task<?> task) {
        // Only RequirementsAndObligationsCreate tasks are handled; any other type throws instead
        // of returning a result.
        if (task.getTaskType() == TaskType.RequirementsAndObligationsCreate)
            return mergeReqsAndClaims((RequirementsAndObligationCreationCompoundPayload) task.getData());
        else
            throw new IllegalStateException("Unknown task type: " + task.getTaskType());
    }

    // Processes matched execution pairs from all three lists in trade-time order
    private StageResult<?> mergeReqsAndClaims(RequirementsAndObligationCreationCompoundPayload data) {
        // A two-slot buffer of nulls, reused on every pass, so set(0) and set(1) work without any
        // add.
        List<ExecutionCommon> tmpList = new ArrayList<>(Arrays.asList(new ExecutionCommon[2]));

        List<ExecutionCommon> executionFond = data.getExecutionsTrdt();
        List<ExecutionCommon> executionCurrency = data.getExecutionsCurrency();
        List<ExecutionCommon> executionDeposit = data.getExecutionsFinal();

        // Sorting in place changes the payload's own lists, and the execution id tie-break keeps
        // the order fixed when trade times are equal.
        Stream.of(executionFond, executionCurrency, executionDeposit)
                .forEach(c -> c.sort(ComparatorUtil.tradeTimeComparator.thenComparing(ComparatorUtil.execIdComparator)));

        int efs = executionFond.size();
        int eds = executionDeposit.size();
        int ecs = executionCurrency.size();

        // One-element arrays let safeMatch move a cursor and have the loop see the change.
        int[] ief = {0};
        int[] ied = {0};
        int[] iec = {0};

        while(ief[0] < efs || ied[0] < eds || iec[0] < ecs) {
            Pair<ExecutionCommon, ExecutionCommon> pair =
                    getMinTimeExecutions(safeMatch(executionFond, ief), safeMatch(executionDeposit, ied), safeMatch(executionCurrency, iec));

            // All three lists gave no pair, but safeMatch has already moved each cursor by one, so
            // the loop still moves on.
            if (pair == null)
                continue;

            // A matched pair uses two entries, so only the list named by the first execution's
            // type skips ahead by two.
            if (pair.getFirst().type().equals(ExecutionType.ExecutionFond))
                ief[0] += 2;
            if (pair.getFirst().type().equals(ExecutionType.ExecutionDeposit))
                ied[0] += 2;
            if (pair.getFirst().type().equals(ExecutionType.ExecutionCurrency))
                iec[0] += 2;

            pair.map(f -> tmpList.set(0, f), s -> tmpList.set(1,s));

            createRegisters(tmpList);
        }

        return new StageResult<>(null, true);
    }

    /**
     * When no pair matches at the cursor, the cursor moves by one so that entry is skipped on the
     * next pass.
     */
    private Pair<ExecutionCommon, ExecutionCommon> safeMatch(List<ExecutionCommon> l, int[] i) {
        Pair<ExecutionCommon, ExecutionCommon> pair = matchExecutions(l, i[0]);

        if (pair == null) {
            i[0]++;
            return null;
        }

        return pair;
    }

    private Pair<ExecutionCommon, ExecutionCommon> getMinTimeExecutions(Pair<ExecutionCommon, ExecutionCommon> fond,
                                                                        Pair<ExecutionCommon, ExecutionCommon> deposit,
                                                                        Pair<ExecutionCommon, ExecutionCommon> currency) {
        // Stream.min keeps the earlier element on equal times, so ties go to fond, then deposit,
        // then currency.
        return Stream.of(fond, deposit, currency)
                .filter(Objects::nonNull)
                .min((p1, p2) -> ComparatorUtil.tradeTimeComparator.compare(p1.getFirst(), p2.getFirst()))
                .orElse(null);
    }
}
