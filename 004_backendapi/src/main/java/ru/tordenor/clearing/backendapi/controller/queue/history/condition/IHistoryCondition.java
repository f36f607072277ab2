/*
 * Contract for a request filter: condition returns a predicate for the request, or empty when it
 * does not apply, and of wraps a predicate through Optional.of, which rejects null.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history.condition;

import java.util.Optional;

import ru.tordenor.clearing.backendapi.controller.request.cud.history.HistoryRequest;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;

public interface IHistoryCondition {

    Optional<ImdgPredicate> condition(HistoryRequest req);

    default Optional<ImdgPredicate> of(ImdgPredicate predicate) {
        return Optional.of(predicate);
    }
}
