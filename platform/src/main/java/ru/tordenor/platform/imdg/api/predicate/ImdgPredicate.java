package ru.tordenor.platform.imdg.api.predicate;

/**
 * A condition on the objects of a map, made by an {@link ImdgPredicateBuilder}.
 */
public interface ImdgPredicate {
}
