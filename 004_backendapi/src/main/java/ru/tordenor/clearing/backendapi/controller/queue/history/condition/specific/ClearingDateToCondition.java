/*
 * Upper bound on the clearingDate field: yields clearingDate <= to when the request has a to date,
 * and empty otherwise so ConditionProvider skips it.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific;

import java.util.Optional;

import ru.tordenor.clearing.backendapi.controller.queue.history.condition.IHistoryCondition;
import ru.tordenor.clearing.backendapi.controller.request.cud.history.HistoryRequest;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

public class ClearingDateToCondition implements IHistoryCondition {

    private final ImdgPredicateBuilder pb;

    public ClearingDateToCondition(ImdgPredicateBuilder pb) {
        this.pb = pb;
    }

    @Override
    public Optional<ImdgPredicate> condition(HistoryRequest req) {
        if (req.getTo() != null) {
            // The bound is inclusive, so to=2023-01-15 keeps a record cleared on 2023-01-15;
            // ofNullable turns a null from the builder into empty.
            return Optional.ofNullable(pb.lessEqual("clearingDate", req.getTo()));
        } else {
            return Optional.empty();
        }
    }
}
