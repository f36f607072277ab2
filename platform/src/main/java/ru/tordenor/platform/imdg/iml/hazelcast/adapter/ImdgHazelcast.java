/*
 * Stores the objects of one named Hazelcast map under their Long id and answers lookups, queries,
 * writes and aggregations on it. Each read or write first asks txMap for the map of the
 * transaction's open context and falls back to the plain IMap when there is none, so one instance
 * serves inside and outside a transaction. Conditions arrive as ImdgPredicate wrappers from
 * ImdgPredicateBuilderHazelcast, as field-value maps or as SQL strings, and all become Hazelcast
 * predicates before querying. New ids come from the service's cluster id generator.
 */
package ru.tordenor.platform.imdg.iml.hazelcast.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import com.hazelcast.aggregation.Aggregators;
import com.hazelcast.core.IMap;
import com.hazelcast.core.TransactionalMap;
import com.hazelcast.projection.Projections;
import com.hazelcast.query.Predicate;
import com.hazelcast.query.Predicates;
import com.hazelcast.query.SqlPredicate;
import com.hazelcast.transaction.TransactionContext;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.iml.hazelcast.adapter.predicate.ImdgPredicateBuilderHazelcast;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;

/**
 * A Hazelcast map of objects keyed by their id. When it is taken from a transaction, reads and writes
 * go through the transaction while it is open; aggregations and projections always read the
 * committed map.
 *
 * @param <T> class of the stored objects, a {@link TordenorObjectBase}
 */
public class ImdgHazelcast<T> implements Imdg<T> {

    private final HazelcastService hazelcastService;
    private final String mapName;
    private final Class<T> clazz;
    /**
     * Null for maps from HazelcastService.getImdg. When set, it is asked for its context on every
     * call, so a map taken before beginTransaction joins the transaction once it opens and leaves
     * it after commit or rollback.
     */
    private final ImdgTransactionHazelcast transaction;

    public ImdgHazelcast(HazelcastService hazelcastService, String mapName, Class<T> clazz,
                         ImdgTransactionHazelcast transaction) {
        this.hazelcastService = hazelcastService;
        this.mapName = mapName;
        this.clazz = clazz;
        this.transaction = transaction;
    }

    /**
     * Looked up through the service on every call, and getHazelcast blocks until the client has
     * connected.
     */
    private IMap<Long, T> map() {
        return hazelcastService.getHazelcast().getMap(mapName);
    }

    /**
     * @return the map of the open transaction, or null when there is none
     */
    private TransactionalMap<Long, T> txMap() {
        TransactionContext context = transaction == null ? null : transaction.activeContext();
        return context == null ? null : context.getMap(mapName);
    }

    /**
     * Casts to TordenorObjectBase, so an object of any other class fails here with
     * ClassCastException.
     */
    private static Long idOf(Object object) {
        return ((TordenorObjectBase) object).getId();
    }

    private void set(Long id, T object) {
        // A null id fails here with NullPointerException naming id, before either map is touched.
        Objects.requireNonNull(id, "id");
        TransactionalMap<Long, T> txMap = txMap();
        if (txMap != null) {
            txMap.set(id, object);
        } else {
            map().set(id, object);
        }
    }

    @SuppressWarnings("unchecked")
    private Collection<T> values(Predicate<?, ?> predicate) {
        TransactionalMap<Long, T> txMap = txMap();
        // Copies the result into an ArrayList so callers get a plain list; the raw Predicate cast
        // lets the wildcard predicate reach the transactional values method.
        return new ArrayList<>(txMap != null
                ? txMap.values((Predicate) predicate)
                : map().values((Predicate<Long, T>) predicate));
    }

    @SuppressWarnings("unchecked")
    private Collection<Long> keys(Predicate<?, ?> predicate) {
        TransactionalMap<Long, T> txMap = txMap();
        return new ArrayList<>(txMap != null
                ? txMap.keySet((Predicate) predicate)
                : map().keySet((Predicate<Long, T>) predicate));
    }

    /**
     * Returns null for an empty collection; with several matches it gives whichever the collection
     * yields first.
     */
    private static <V> V first(Collection<V> values) {
        Iterator<V> iterator = values.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    private static Predicate<?, ?> predicate(ImdgPredicate predicate) {
        return ImdgPredicateBuilderHazelcast.unwrap(predicate);
    }

    /**
     * Example: {a=1, b=x} becomes and(equal(a, 1), equal(b, x)); an empty map gives alwaysTrue, so
     * every object matches. Each value is cast to Comparable, so a value of another class fails
     * with ClassCastException.
     */
    private static Predicate<?, ?> predicate(Map<String, ?> fieldValues) {
        Predicate[] equals = fieldValues.entrySet().stream()
                .map(e -> Predicates.equal(e.getKey(), (Comparable) e.getValue()))
                .toArray(Predicate[]::new);
        return equals.length == 0 ? Predicates.alwaysTrue() : Predicates.and(equals);
    }

    @Override
    public String getMapName() {
        return mapName;
    }

    @Override
    public ImdgPredicateBuilder predicateBuilder() {
        return ImdgPredicateBuilderHazelcast.instance();
    }

    @Override
    public Long nextIDSequenceFor() {
        // The service's generator waits until the grid storage is loaded, so this call can block.
        return hazelcastService.getImdgIdGenerator().nextId();
    }

    @Override
    public T getSingleObjectByID(Long id) {
        // A null id gives null instead of failing, unlike the write methods.
        if (id == null) {
            return null;
        }
        TransactionalMap<Long, T> txMap = txMap();
        return txMap != null ? txMap.get(id) : map().get(id);
    }

    @Override
    public Long insert(T object) {
        TordenorObjectBase base = (TordenorObjectBase) object;
        // Only an object without an id gets a new one; one that already has an id keeps it, and
        // set then overwrites any entry stored under that id.
        if (base.getId() == null) {
            base.setId(nextIDSequenceFor());
        }
        set(base.getId(), object);
        return base.getId();
    }

    @Override
    public Long update(T object) {
        // No id is assigned here, so an object with a null id fails in set.
        Long id = idOf(object);
        set(id, object);
        return id;
    }

    @Override
    public void delete(T object) {
        // A null id fails before the choice between transactional and plain map.
        Long id = Objects.requireNonNull(idOf(object), "id");
        TransactionalMap<Long, T> txMap = txMap();
        if (txMap != null) {
            txMap.delete(id);
        } else {
            // remove, not delete: the remove event then carries the old value for 012_imdg's history
            map().remove(id);
        }
    }

    @Override
    public Collection<T> getAllValues() {
        TransactionalMap<Long, T> txMap = txMap();
        return new ArrayList<>(txMap != null ? txMap.values() : map().values());
    }

    @Override
    public int size() {
        TransactionalMap<Long, T> txMap = txMap();
        return txMap != null ? txMap.size() : map().size();
    }

    @Override
    public Collection<T> getCollectionObjectsByPredicate(ImdgPredicate predicate) {
        return values(predicate(predicate));
    }

    @Override
    public Collection<T> getCollectionObjectsByFieldValues(Map<String, ?> fieldValues) {
        return values(predicate(fieldValues));
    }

    @Override
    public Collection<T> getCollectionObjectsBySQL(String sql) {
        return values(new SqlPredicate(sql));
    }

    @Override
    public Collection<Long> getCollectionIdsByPredicate(ImdgPredicate predicate) {
        return keys(predicate(predicate));
    }

    @Override
    public Collection<Long> getCollectionIdsBySQL(String sql) {
        return keys(new SqlPredicate(sql));
    }

    @Override
    public T getFirstObjectByPredicate(ImdgPredicate predicate) {
        // The first of all matches; nothing checks how many matched.
        return first(getCollectionObjectsByPredicate(predicate));
    }

    @Override
    public T getFirstObjectByFieldValues(Map<String, ?> fieldValues) {
        return first(getCollectionObjectsByFieldValues(fieldValues));
    }

    @Override
    public T getFirstObjectBySQL(String sql) {
        return first(getCollectionObjectsBySQL(sql));
    }

    @Override
    public T getSingleObjectByPredicate(ImdgPredicate predicate) {
        // Returns the first match like getFirstObjectByPredicate and does not check that only one
        // object matched.
        return first(getCollectionObjectsByPredicate(predicate));
    }

    @Override
    public T getSingleObjectByFieldValues(Map<String, ?> fieldValues) {
        return first(getCollectionObjectsByFieldValues(fieldValues));
    }

    @SuppressWarnings("unchecked")
    private Comparable<?> max(String attribute, ImdgPredicate predicate) {
        // Runs on the plain IMap even while a transaction is open; gives null when no entry
        // matches the predicate.
        return map().aggregate(Aggregators.comparableMax(attribute), (Predicate<Long, T>) predicate(predicate));
    }

    @Override
    public T aggregateByMax(String attribute, ImdgPredicate predicate) {
        Comparable<?> max = max(attribute, predicate);
        if (max == null) {
            return null;
        }
        // A second query fetches the objects holding that maximum. Example: max 42 gives
        // and(predicate, attribute = 42) and the first of those. This query goes through values,
        // which reads the transaction's map when one is open.
        return first(values(Predicates.and(predicate(predicate), Predicates.equal(attribute, max))));
    }

    @Override
    public Long aggregateLongMax(String attribute, ImdgPredicate predicate) {
        // Cast assumes the attribute holds Long values; another Comparable class fails with
        // ClassCastException.
        return (Long) max(attribute, predicate);
    }

    @Override
    public <A> Collection<A> projectSingleAttribute(String attribute) {
        // Reads one value of the attribute for each entry of the plain IMap and copies them into a
        // list.
        return new ArrayList<>(map().project(Projections.<Map.Entry<Long, T>, A>singleAttribute(attribute)));
    }
}
