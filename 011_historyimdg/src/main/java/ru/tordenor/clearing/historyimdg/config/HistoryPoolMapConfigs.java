/*
 * Turns every AutoconfiguredMap bean into a Hazelcast MapConfig. The bean itself becomes the map's
 * loader, entries are kept as objects, and each name in its indexing-field list becomes an
 * unordered index. DictionaryTMapStore instances also get a near cache.
 * HistoryHazelcastConfiguration calls configureEachMapStore while building the member Config, so a
 * validation error here stops startup. Separately, an empty set of names is published as the
 * historyMapNames bean.
 */
package ru.tordenor.clearing.historyimdg.config;

import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MapIndexConfig;
import com.hazelcast.config.MapStoreConfig;
import com.hazelcast.config.NearCacheConfig;
import com.hazelcast.core.MapLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.imdg.base.AutoconfiguredMap;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Конфигуратор для каждого из мап
 */
@Configuration
public class HistoryPoolMapConfigs
{
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * All AutoconfiguredMap beans in the context, injected by Spring; each one yields exactly one
     * MapConfig.
     */
    private final List<AutoconfiguredMap<?>> autoconfiguredMaps;

    @Autowired
    public HistoryPoolMapConfigs(List<AutoconfiguredMap<?>> autoconfiguredMaps)
    {
        this.autoconfiguredMaps = autoconfiguredMaps;
    }

    /**
     * Сформировать конфигурацию MapStore для мапы
     * @param mapBean Загрузчик мапы (MapLoader)
     * @return Конфигурация
     */
    private MapStoreConfig makeDefaultMapStoreConfig(MapLoader<Long, ?> mapBean)
    {
        // The given object becomes the store implementation that Hazelcast calls to load entries
        // for the map.
        return new MapStoreConfig()
            .setImplementation(mapBean);
    }

    /**
     * Конфигурация основной мапы
     * @param mapName Имя мапы
     * @param mapBean Загрузчик мапы
     * @return Тело конфигуратора
     */
    public MapConfig makeDefaultMapConfig(String mapName, MapLoader<Long, ?> mapBean)
    {
        // OBJECT format keeps entries deserialized, so queries and index lookups do not
        // deserialize each value.
        return new MapConfig()
            .setName(mapName)
            .setInMemoryFormat(InMemoryFormat.OBJECT)
            .setMapStoreConfig(makeDefaultMapStoreConfig(mapBean));
    }



    private NearCacheConfig makeDefaultNearCacheConfig ()
    {
        // Near-cached entries not read for 3600 s (one hour) are evicted locally, while keys are
        // kept in serialized form.
        return new NearCacheConfig().setMaxIdleSeconds(3600).setInMemoryFormat(InMemoryFormat.OBJECT)
            .setSerializeKeys(true);

    }

    /**
     * An ordered index supports range predicates; an unordered one serves only equality lookups.
     */
    private MapIndexConfig makeMapIndexConfig(String attributeName, boolean ordered)
    {
        return new MapIndexConfig()
            .setAttribute(attributeName)
            .setOrdered(ordered);
    }

    /**
     * Добавить не ordered индекс
     */
    private MapIndexConfig makeMapIndexConfig(String attributeName)
    {
        return makeMapIndexConfig(attributeName, false);
    }

    /**
     * Обработать перечень мап
     * @return Перечень конфигураций мап
     */
    public List<MapConfig> configureEachMapStore()
    {
        // existMapStores records names already taken. For example, two stores both named "X" pass
        // for the first and throw for the second.
        List<MapConfig> out = new ArrayList<>();
        HashSet<String> existMapStores = new HashSet<>();

        for (AutoconfiguredMap<?> mapStore : autoconfiguredMaps){
            try {
                log.debug("Link mapstore {} to map {}", mapStore.toString(), mapStore.getMapName());

                // StringUtils.isEmpty is true for both null and "", so a store without a name is
                // rejected.
                if (StringUtils.isEmpty(mapStore.getMapName())) {
                    throw new IllegalArgumentException("MapStore " + mapStore + " has empty mapName");
                } else if  (existMapStores.contains(mapStore.getMapName())) {
                    throw new IllegalArgumentException("MapStore " + mapStore + " has wrong mapName=\"" + mapStore.getMapName() + "\" is duplicated");
                }
                existMapStores.add(mapStore.getMapName());

                final MapConfig mapCfg = makeDefaultMapConfig(mapStore.getMapName(), mapStore);

                // Отдельная секция индексации полей
                if (mapStore.getIndexingField() != null && mapStore.getIndexingField().length > 0) {
                    // The guard skips building the Arrays.toString text when trace logging is off.
                    if (log.isTraceEnabled()) {
                        log.trace("Create indexing filed on {}: {}", mapStore.getMapName(), Arrays.toString(mapStore.getIndexingField()));
                    }
                    for (String indexName : mapStore.getIndexingField()) {
                        mapCfg.addMapIndexConfig(makeMapIndexConfig(indexName));
                    }
                }
                // Only DictionaryTMapStore instances get a near cache.
                if (mapStore instanceof DictionaryTMapStore) {
                    log.trace("Use near cache for {}", mapStore.getMapName());
                    mapCfg.setNearCacheConfig(makeDefaultNearCacheConfig());
                }

                out.add(mapCfg);
            }
            catch (RuntimeException e) {
                // The wrapper names the failing map, and because it rethrows, the loop stops at
                // the first bad store and no partial list is returned.
                throw new RuntimeException("Can not configure MapStore " + mapStore.getMapName()
                                            + "(" + mapStore + "): " + e, e);
            }
        }
        log.debug("Configured {} mapStore's", out.size());
        return out;
    }


    @Bean(name = "historyMapNames")
    public Set<String> historyMaps()
    {
        // The set is created empty and nothing in this class fills it.
        Set<String> historyMaps = new HashSet<>();

        return historyMaps;
    }

}
