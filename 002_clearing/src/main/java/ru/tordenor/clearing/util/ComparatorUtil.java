/*
 * Shared execution orderings, by exchange execution time and by exchange execution id, chained to
 * give a stable sort order.
 */
package ru.tordenor.clearing.util;

import java.util.Comparator;

import ru.zennonia.classes.statics.data.execution.ExecutionCommon;

public class ComparatorUtil {
    public static final Comparator<ExecutionCommon> tradeTimeComparator = Comparator.comparing(ExecutionCommon::getExchangeExecutionTime);
    public static final Comparator<ExecutionCommon> execIdComparator = Comparator.comparing(ExecutionCommon::getExchangeExecutionId);
}
