/*
 * Lower bound on the created field, compared as an instant: when from is set, the date is
 * converted through TimeUtil and created >= that instant is required; otherwise the result is
 * empty.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history.condition.specific;

import java.util.Optional;

import ru.tordenor.clearing.backendapi.controller.queue.history.condition.IHistoryCondition;
import ru.tordenor.clearing.backendapi.controller.request.cud.history.HistoryRequest;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.time.TimeUtil;

public class CreatedFromCondition implements IHistoryCondition {

    private final ImdgPredicateBuilder pb;

    public CreatedFromCondition(ImdgPredicateBuilder pb) {
        this.pb = pb;
    }

    @Override
    public Optional<ImdgPredicate> condition(HistoryRequest req) {
        if (req.getFrom() != null) {
            // Unlike the date-field conditions, this wraps with of, so a null from the builder
            // would throw rather than become empty.
            return of(pb.greatEqual("created", TimeUtil.localDateToInstant(req.getFrom())));
        } else {
            return Optional.empty();
        }
    }
}
