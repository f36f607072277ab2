/*
 * Turns a history request into the subscription registered for its destination and a single
 * predicate built from that subscription's conditions. Subscriptions are indexed by destination
 * once, at construction. Each request then asks every condition of the matched subscription for a
 * predicate, keeps the non-empty ones and combines them. The predicate builder is taken from one
 * fixed IMDG map and is used only for the always-true fallback and the AND combination.
 */
package ru.tordenor.clearing.backendapi.controller.queue.history.condition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.backendapi.controller.request.cud.history.HistoryRequest;
import ru.tordenor.clearing.backendapi.errors.ActionValidationException;
import ru.tordenor.clearing.backendapi.errors.BackEndError;
import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.utils.collection.Pair;
import ru.tordenor.platform.utils.enumeration.EnumMessage;

@Component
public class ConditionProvider {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final GetResponseFactory responseFactory;
    private final ImdgPredicateBuilder pb;
    private final Map<String, HistorySubscription> subscriptions;

    @Autowired
    public ConditionProvider(GetResponseFactory responseFactory,
                             ImdgProvider imdgProvider,
                             List<HistorySubscription> subscriptions) {
        this.responseFactory = responseFactory;
        this.subscriptions = new HashMap<>();

        Imdg<TordenorObjectBase> imdg = imdgProvider.getImdg("Map_SearchMoneyBalanceRegister", TordenorObjectBase.class);
        pb = imdg.predicateBuilder();
        // Keyed by getDestination(); if two subscriptions share a destination, the later one in
        // the injected list replaces the earlier one.
        subscriptions.forEach(s -> this.subscriptions.put(s.getDestination(), s));
    }

    public Pair<HistorySubscription, ImdgPredicate> conditionForRequest(HistoryRequest req) {
        String destination = req.getTable();
        HistorySubscription subscription = subscriptions.get(destination);
        if (subscription == null) {
            throw new ActionValidationException(new EnumMessage(BackEndError.ValidationError, new Object[]{"destination '" + destination + "' not supported (subscription info not found)"}));
        }

        // Conditions that return empty are dropped; for example, with only from given, the To
        // conditions contribute nothing.
        List<ImdgPredicate> predicates = subscription.getConditions().stream()
            .map(c -> c.condition(req))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .toList();

        final ImdgPredicate result;
        // Zero predicates occur when the subscription has no conditions, or has only To conditions
        // while just from was sent; the search is then unfiltered.
        if (predicates.size() == 0) {
            log.warn("destination '{}' zero predicates found", destination);
            result = pb.alwaysTrue();
        } else if (predicates.size() == 1) {
            // A single predicate is returned as is rather than wrapped in an AND of one.
            result = predicates.iterator().next();
        } else {
            result = pb. and(predicates.toArray(new ImdgPredicate[]{}));
        }
        return new Pair<>(subscription, result);
    }
}
