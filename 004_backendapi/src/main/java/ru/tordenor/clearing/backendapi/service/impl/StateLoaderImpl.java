/*
 * Reads objects from named Imdg maps of two providers, a current one and a history one, and can
 * convert them into field maps through GetResponseFactory. Each map is resolved once per name and
 * kept in a per-provider ConcurrentHashMap, so every later lookup reuses the same Imdg instance.
 * The class passed for a name on its first use is the one the cache keeps.
 */
package ru.tordenor.clearing.backendapi.service.impl;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.backendapi.meta.GetResponseFactory;
import ru.tordenor.clearing.backendapi.service.IStateLoader;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;

/**
 * Сервис загрузки состояния данных
 *
 */
@Service
public class StateLoaderImpl implements IStateLoader {
    private final Map<String, Imdg<?>> allImdgMaps;
    private final Map<String, Imdg<?>> allHistMaps;
    private final ImdgProvider imdgProvider;
    private final ImdgProvider imdgHistProvider;
    private final GetResponseFactory responseFactory;

    @Autowired
    public StateLoaderImpl(@Qualifier("imdgProvider") final ImdgProvider imdgProvider, @Qualifier("imdgProviderHist") final ImdgProvider imdgHistProvider, GetResponseFactory responseFactory) {
        this.imdgHistProvider = imdgHistProvider;
        this.responseFactory = responseFactory;
        this.allImdgMaps = new ConcurrentHashMap<>();
        this.allHistMaps = new ConcurrentHashMap<>();
        this.imdgProvider = imdgProvider;
    }

    @Override
    public <T extends TordenorObjectBase> Optional<T> getById(final Long id, final String mapName, final Class<T> clazz) {
        final Imdg<T> imdg = getImdg(mapName, clazz);
        // A missing id yields an empty Optional rather than null.
        return Optional.ofNullable(imdg.getSingleObjectByID(id));
    }

    @Override
    public <T extends TordenorObjectBase> Collection<T> getAll(final String mapName, final Class<T> clazz) {
        final Imdg<T> imdg = getImdg(mapName, clazz);
        return imdg.getAllValues();
    }

    @Override
    public <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(final String mapName, final Class<T> clazz) {
        final Collection<T> all = getAll(mapName, clazz);
        return responseFactory.responseFromObjectCollection(all);
    }

    @Override
    public <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransformSpecificClass(String mapName, Class<T> clazz) {
        final Collection<T> all = getAll(mapName, clazz);
        return responseFactory.responseFromObjectCollection(all, clazz);
    }

    @Override
    public <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(final String mapName, final Class<T> clazz, final Map<String, ? extends Comparable<?>> conditions) {
        final Imdg<T> imdg = getImdg(mapName, clazz);
        final Collection<T> all = imdg.getCollectionObjectsByFieldValues(conditions);
        return responseFactory.responseFromObjectCollection(all);
    }

    @Override
    public <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(final String mapName, final Class<T> clazz, final ImdgPredicate conditions) {
        final Imdg<T> imdg = getImdg(mapName, clazz);
        final Collection<T> all = imdg.getCollectionObjectsByPredicate(conditions);
        return responseFactory.responseFromObjectCollection(all);
    }

    private <T extends TordenorObjectBase> Imdg<T> getImdg(final String mapName, final Class<T> clazz) {
        // computeIfAbsent on a ConcurrentHashMap runs the provider lookup at most once per name.
        // The cast is unchecked, so asking for a cached name with another class returns the first
        // Imdg unchanged.
        return (Imdg<T>) allImdgMaps.computeIfAbsent(mapName, key -> imdgProvider.getImdg(mapName, clazz));
    }

    private <T extends TordenorObjectBase> Imdg<T> getHistImdg(final String mapName, final Class<T> clazz) {
        return (Imdg<T>) allHistMaps.computeIfAbsent(mapName, key -> imdgHistProvider.getImdg(mapName, clazz));
    }

    @Override
    public <T extends TordenorObjectBase> Collection<Map<String, Object>> getAllMetaTransform(String searchMapName, String mapName, Class<T> clazz, ImdgPredicate conditions) {
        // The search map is read as TordenorObjectBase because only its ids are used.
        final Imdg<TordenorObjectBase> imdgSearch = getHistImdg(searchMapName, TordenorObjectBase.class);
        final Imdg<T> imdgHistory = getHistImdg(mapName, clazz);
        final Collection<Long> ids = imdgSearch.getCollectionIdsByPredicate(conditions);
        return ids.stream()
                .map(imdgHistory::getSingleObjectByID)
                .filter(Objects::nonNull)
                .map(o -> responseFactory.responseFromObject(o, clazz))
                .toList();
    }
}
