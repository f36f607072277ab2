package ru.tordenor.platform.imdg.api;

import java.util.Collection;
import java.util.Map;

import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;

/**
 * One map of the data grid, keyed by the object id.
 *
 * @param <T> class of the stored objects
 */
public interface Imdg<T> {

    String getMapName();

    ImdgPredicateBuilder predicateBuilder();

    /**
     * A new id from the cluster id generator.
     */
    Long nextIDSequenceFor();

    T getSingleObjectByID(Long id);

    /**
     * Stores a new object. An object without an id gets one from the id generator.
     *
     * @return the id of the object
     */
    Long insert(T object);

    /**
     * Stores the object under its id, replacing the stored one.
     *
     * @return the id of the object
     */
    Long update(T object);

    void delete(T object);

    Collection<T> getAllValues();

    /**
     * @return the number of stored objects
     */
    int size();

    Collection<T> getCollectionObjectsByPredicate(ImdgPredicate predicate);

    Collection<T> getCollectionObjectsByFieldValues(Map<String, ?> fieldValues);

    Collection<T> getCollectionObjectsBySQL(String sql);

    Collection<Long> getCollectionIdsByPredicate(ImdgPredicate predicate);

    Collection<Long> getCollectionIdsBySQL(String sql);

    T getFirstObjectByPredicate(ImdgPredicate predicate);

    T getFirstObjectByFieldValues(Map<String, ?> fieldValues);

    T getFirstObjectBySQL(String sql);

    T getSingleObjectByPredicate(ImdgPredicate predicate);

    T getSingleObjectByFieldValues(Map<String, ?> fieldValues);

    /**
     * @return the object that holds the largest value of the attribute among those that match,
     * or null when none match
     */
    T aggregateByMax(String attribute, ImdgPredicate predicate);

    /**
     * @return the largest value of a Long attribute among the objects that match, or null when
     * none match
     */
    Long aggregateLongMax(String attribute, ImdgPredicate predicate);

    /**
     * @return the values of one attribute of every object
     */
    <A> Collection<A> projectSingleAttribute(String attribute);
}
