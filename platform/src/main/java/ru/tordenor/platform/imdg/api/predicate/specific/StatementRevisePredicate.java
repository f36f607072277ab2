package ru.tordenor.platform.imdg.api.predicate.specific;

import java.util.Collection;

import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Selects the statements on money: those whose securityId is one of the given currency ids.
 */
public final class StatementRevisePredicate {

    private StatementRevisePredicate() {
    }

    public static ImdgPredicate get(Imdg<?> statementImdg, Collection<Long> currencyIds) {
        ImdgPredicateBuilder pb = statementImdg.predicateBuilder();
        return pb.in("securityId", currencyIds.toArray(new Long[0]));
    }
}
