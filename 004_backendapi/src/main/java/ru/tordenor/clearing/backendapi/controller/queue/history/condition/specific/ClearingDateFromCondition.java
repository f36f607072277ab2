/*
 * Lower bound on the clearingDate field: yields clearingDate >= from when the request has a from
 * date, and empty otherwise so ConditionProvider skips it.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific;

import java.util.Optional;

import ru.tordenor.clearing.backendapi.controller.queue.history.condition.IHistoryCondition;
import ru.tordenor.clearing.backendapi.controller.request.cud.history.HistoryRequest;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

public class ClearingDateFromCondition implements IHistoryCondition {

    private final ImdgPredicateBuilder pb;

    public ClearingDateFromCondition(ImdgPredicateBuilder pb) {
        this.pb = pb;
    }

    @Override
    public Optional<ImdgPredicate> condition(HistoryRequest req) {
        if (req.getFrom() != null) {
            // The bound is inclusive, so from=2023-01-15 keeps a record cleared on 2023-01-15;
            // ofNullable turns a null from the builder into empty.
            return Optional.ofNullable(pb.greatEqual("clearingDate", req.getFrom()));
        } else {
            return Optional.empty();
        }
    }
}
