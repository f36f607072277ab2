package ru.tordenor.platform.imdg.api.predicate;

/**
 * Makes conditions on the attributes (bean properties) of the stored objects.
 */
public interface ImdgPredicateBuilder {

    ImdgPredicate alwaysTrue();

    ImdgPredicate alwaysFalse();

    ImdgPredicate and(ImdgPredicate... predicates);

    ImdgPredicate or(ImdgPredicate... predicates);

    ImdgPredicate not(ImdgPredicate predicate);

    /**
     * A condition in the grid's SQL-like query language, for example {@code "sessionId = 5 and contract = 'A'"}.
     */
    ImdgPredicate sql(String sql);

    ImdgPredicate equals(String attribute, Object value);

    ImdgPredicate isNull(String attribute);

    ImdgPredicate notNull(String attribute);

    ImdgPredicate in(String attribute, Comparable<?>... values);

    ImdgPredicate greater(String attribute, Comparable<?> value);

    ImdgPredicate greatEqual(String attribute, Comparable<?> value);

    ImdgPredicate less(String attribute, Comparable<?> value);

    ImdgPredicate lessEqual(String attribute, Comparable<?> value);

    /**
     * Case-insensitive LIKE: {@code %} matches any characters, {@code _} one character.
     */
    ImdgPredicate ilike(String attribute, String pattern);

    ImdgPredicate regex(String attribute, String regex);
}
