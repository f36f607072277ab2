/*
 * Turns grid-neutral condition calls into Hazelcast Predicates and wraps each in a
 * HazelcastPredicate record, so callers only handle ImdgPredicate. Combinators unwrap their
 * arguments, join them with Predicates and wrap the result again. ImdgHazelcast calls unwrap just
 * before it queries a map.
 */
package ru.tordenor.platform.imdg.iml.hazelcast.adapter.predicate;

import java.util.Arrays;

import com.hazelcast.query.Predicate;
import com.hazelcast.query.Predicates;
import com.hazelcast.query.SqlPredicate;

import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * Builds conditions as Hazelcast predicates. It holds no state, so one instance serves every map.
 */
public class ImdgPredicateBuilderHazelcast implements ImdgPredicateBuilder {

    /**
     * Shared by every ImdgHazelcast through instance().
     */
    private static final ImdgPredicateBuilderHazelcast INSTANCE = new ImdgPredicateBuilderHazelcast();

    /**
     * An {@link ImdgPredicate} that carries a Hazelcast predicate.
     */
    public record HazelcastPredicate(Predicate<?, ?> predicate) implements ImdgPredicate {

        @Override
        public String toString() {
            // Logging a condition shows Hazelcast's own text of the predicate it carries.
            return String.valueOf(predicate);
        }
    }

    public static ImdgPredicateBuilderHazelcast instance() {
        return INSTANCE;
    }

    /**
     * @return the Hazelcast predicate inside an {@link ImdgPredicate} made by this builder
     */
    public static Predicate<?, ?> unwrap(ImdgPredicate predicate) {
        // Only predicates made by this builder can be unwrapped: any other ImdgPredicate fails
        // with ClassCastException, and null fails with NullPointerException.
        return ((HazelcastPredicate) predicate).predicate();
    }

    private static ImdgPredicate wrap(Predicate<?, ?> predicate) {
        return new HazelcastPredicate(predicate);
    }

    private static Predicate[] unwrap(ImdgPredicate[] predicates) {
        // Example: and(x, y) turns [wrap(px), wrap(py)] into [px, py] before Predicates.and joins
        // them.
        return Arrays.stream(predicates).map(ImdgPredicateBuilderHazelcast::unwrap).toArray(Predicate[]::new);
    }

    @Override
    public ImdgPredicate alwaysTrue() {
        return wrap(Predicates.alwaysTrue());
    }

    @Override
    public ImdgPredicate alwaysFalse() {
        return wrap(Predicates.alwaysFalse());
    }

    @Override
    public ImdgPredicate and(ImdgPredicate... predicates) {
        return wrap(Predicates.and(unwrap(predicates)));
    }

    @Override
    public ImdgPredicate or(ImdgPredicate... predicates) {
        return wrap(Predicates.or(unwrap(predicates)));
    }

    @Override
    public ImdgPredicate not(ImdgPredicate predicate) {
        return wrap(Predicates.not(unwrap(predicate)));
    }

    @Override
    public ImdgPredicate sql(String sql) {
        return wrap(new SqlPredicate(sql));
    }

    @Override
    public ImdgPredicate equals(String attribute, Object value) {
        // The value is cast to Comparable, so a value of another class fails with
        // ClassCastException.
        return wrap(Predicates.equal(attribute, (Comparable) value));
    }

    @Override
    public ImdgPredicate isNull(String attribute) {
        // isNull and notNull are expressed as equality and inequality with null.
        return wrap(Predicates.equal(attribute, null));
    }

    @Override
    public ImdgPredicate notNull(String attribute) {
        return wrap(Predicates.notEqual(attribute, null));
    }

    @Override
    public ImdgPredicate in(String attribute, Comparable<?>... values) {
        // The varargs array goes to Predicates.in as it is; StatementRevisePredicate passes its
        // currency ids this way.
        return wrap(Predicates.in(attribute, values));
    }

    @Override
    public ImdgPredicate greater(String attribute, Comparable<?> value) {
        return wrap(Predicates.greaterThan(attribute, value));
    }

    @Override
    public ImdgPredicate greatEqual(String attribute, Comparable<?> value) {
        return wrap(Predicates.greaterEqual(attribute, value));
    }

    @Override
    public ImdgPredicate less(String attribute, Comparable<?> value) {
        return wrap(Predicates.lessThan(attribute, value));
    }

    @Override
    public ImdgPredicate lessEqual(String attribute, Comparable<?> value) {
        return wrap(Predicates.lessEqual(attribute, value));
    }

    @Override
    public ImdgPredicate ilike(String attribute, String pattern) {
        // Case-insensitive match with SQL LIKE wildcards, % for any run of characters and _ for
        // one.
        return wrap(Predicates.ilike(attribute, pattern));
    }

    @Override
    public ImdgPredicate regex(String attribute, String regex) {
        return wrap(Predicates.regex(attribute, regex));
    }
}
