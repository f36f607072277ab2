/*
 * Orders values first by a string code and then by workflow status, both read through
 * caller-supplied functions so one comparator works for any type. Codes are compared in natural
 * string order. For equal codes, Blocked ranks before every other status, and all non-Blocked
 * statuses tie with each other.
 */
package ru.tordenor.clearing.gatewayapi.service;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.Function;

import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Компаратор, сначала по бумаге
 * Бумага 1 < Бумага 2
 * <p>
 * Затем по статусу
 * "Заблокирована" < "Активирована"
 *
 * @param <T> тип, по которому нужно сортировать
 */
public class CodeStatusComparator<T> implements Comparator<T> {

    private final Function<T, String> codeExtractor;
    private final Function<T, String> workflowStatusExtractor;

    public CodeStatusComparator(Function<T, String> codeExtractor, Function<T, String> workflowStatusExtractor) {
        this.codeExtractor = codeExtractor;
        this.workflowStatusExtractor = workflowStatusExtractor;
    }

    public static <T> CodeStatusComparator<T> create(
            Function<T, String> codeExtractor,
            Function<T, String> workflowStatusExtractor
    ) {
        return new CodeStatusComparator<>(codeExtractor, workflowStatusExtractor);
    }

    @Override
    public int compare(T o1, T o2) {

        // The extractors are checked only here, on each comparison, because neither the
        // constructor nor create rejects nulls.
        if (codeExtractor == null || workflowStatusExtractor == null)
            throw new IllegalStateException("codeExtractor and workflowStatusExtractor must be set");

        String securitySymbol1 = codeExtractor.apply(o1);
        String securitySymbol2 = codeExtractor.apply(o2);
        String workflowStatus1 = workflowStatusExtractor.apply(o1);
        String workflowStatus2 = workflowStatusExtractor.apply(o2);

        // Two null codes count as equal. A null code compared with a non-null one reaches the
        // natural-order comparator and throws NullPointerException.
        if (!Objects.equals(securitySymbol1, securitySymbol2)) {
            return Objects
                    .compare(securitySymbol1, securitySymbol2, Comparator.naturalOrder());
        }

        if (Objects.equals(workflowStatus1, workflowStatus2)) {
            return 0;
        }

        // If the key lookup returns null, the status is treated as Active, which places it in the
        // non-Blocked group.
        Function<String, WorkflowStatus> statusObtainer = ws -> {
            var workflowStatus = IEnumKey.getEnumByKey(WorkflowStatus.class, ws);
            return Objects.requireNonNullElse(workflowStatus, WorkflowStatus.Active);
        };
        // Example: Blocked against Active maps to -1 against 1, a negative result, so the Blocked
        // item sorts first. Active against any other non-Blocked status maps to 1 against 1, which
        // gives 0.
        Function<WorkflowStatus, Integer> statusMapper = ws -> {
            if (WorkflowStatus.Blocked.equals(ws)) {
                return -1;
            }
            return 1;
        };

        var o1Ws = statusObtainer.andThen(statusMapper).apply(workflowStatus1);
        var o2Ws = statusObtainer.andThen(statusMapper).apply(workflowStatus2);
        return o1Ws.compareTo(o2Ws);
    }

}
