/*
 * Produces Hazelcast map configurations backed by store beans: two fixed company maps, plus one
 * map for each AutoconfiguredMap bean in the context. Every map keeps values as objects, syncs
 * with its store after dbSyncSeconds, and uses the configured backup count when one is set.
 * Automatically configured maps also get indexes, and dictionary stores get a near cache.
 * HazelcastConfiguration calls the public methods after Spring has injected the fields and run
 * afterPropertiesSet.
 */
package ru.tordenor.clearing.imdg.config;

import com.hazelcast.config.InMemoryFormat;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MapIndexConfig;
import com.hazelcast.config.MapStoreConfig;
import com.hazelcast.config.NearCacheConfig;
import com.hazelcast.config.ScheduledExecutorConfig;
import com.hazelcast.core.MapLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.imdg.base.AutoconfiguredMap;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;
import ru.tordenor.clearing.imdg.businessevent.CompanyHistoryMapStore;
import ru.tordenor.clearing.imdg.businessobject.CompanyMapStore;
import ru.tordenor.clearing.imdg.config.element.ImdgSettings;

/**
 * Базовые конфигурации map pools.
 * 
 *
 */
@Configuration
public class PoolMapConfigs implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    protected ImdgSettings settings;
    @Autowired
    private CompanyMapStore companyMapStore;
    @Autowired
    private CompanyHistoryMapStore companyHistoryMapStore;

    /**
     * Spring injects every AutoconfiguredMap bean here, and the list order decides the order of
     * the resulting map configs.
     */
    @Autowired
    private List<AutoconfiguredMap<?>> listOfAutopluginStores;


    /**
     * Only logs whether a backup count is configured and changes no state; a missing hazelcast
     * section would fail here with a NullPointerException.
     */
    @Override
    public void afterPropertiesSet() {
        if (settings.getHazelcast().getBackupCount() != null) {
            log.debug("IMDG Setting backup-count = {}", settings.getHazelcast().getBackupCount());
        } else {
            log.info("IMDG Setting backup-count not set");
        }
    }


    /**
     * Конфигурация связи с БД по умолчанию
     */
    private MapStoreConfig makeDefaultMapStoreConfig(final MapLoader<Long, ?> mapBean) {
        // In Hazelcast a delay of 0 means write-through and a positive delay means write-behind
        // batching; keys must be Long to match the loader type.
        return new MapStoreConfig().setImplementation(mapBean)
                .setWriteDelaySeconds(settings.getHazelcast().getDbSyncSeconds());
    }


    /**
     * Конфигурация Scheduler executor's
     */
    public ScheduledExecutorConfig makeDefaultScheduledExecutorConfig(String name) {
        // Each scheduler has 16 threads and keeps one backup copy of scheduled tasks.
        ScheduledExecutorConfig cfg = new ScheduledExecutorConfig().setName(name).setPoolSize(16)
                .setDurability(1).setCapacity(0);
        return cfg;
    }


    /**
     * Конфигурация map-service
     */
    public MapConfig makeDefaultMapConfig(final String mapName, final MapLoader<Long, ?> mapBean) {
        // OBJECT format stores values deserialized, which avoids deserialization on local reads
        // and queries.
        final MapConfig cfg = new MapConfig().setName(mapName).setInMemoryFormat(InMemoryFormat.OBJECT)
                .setMapStoreConfig(makeDefaultMapStoreConfig(mapBean));
        // When no backup count is set, Hazelcast's default backup count stays in effect.
        if (settings.getHazelcast().getBackupCount() != null) {
            cfg.setBackupCount(settings.getHazelcast().getBackupCount());
        }
        return cfg;
    }


    private NearCacheConfig makeDefaultNearCacheConfig() {
        // Near-cached entries idle for more than 3600 s (one hour) are evicted.
        return new NearCacheConfig().setMaxIdleSeconds(3600).setInMemoryFormat(InMemoryFormat.OBJECT)
                .setSerializeKeys(true);
    }


    private MapIndexConfig makeMapIndexConfig(final String attributeName, boolean ordered) {
        return new MapIndexConfig().setAttribute(attributeName).setOrdered(ordered);
    }


    /**
     * Unordered indexes suit equality lookups rather than range queries.
     */
    private MapIndexConfig makeMapIndexConfig(final String attributeName) {
        return makeMapIndexConfig(attributeName, false);
    }


    public MapConfig map_Company() {
        return makeDefaultMapConfig("Map_Company", companyMapStore);
    }

    public MapConfig map_CompanyHistory() {
        return makeDefaultMapConfig("Map_CompanyHistory", companyHistoryMapStore);
    }


    /**
     * Конфигурации для автоматически подключаемых map stores
     */
    public List<MapConfig> autoconfiguratorOfMapstorages() {
        List<MapConfig> out = new ArrayList<>();
        // Names seen so far; they are checked only within this list, not against the two fixed
        // maps.
        HashSet<String> existMapStores = new HashSet<>();
        for (AutoconfiguredMap<?> mapStore : listOfAutopluginStores) {
            try {
                log.debug("Link mapstore {} to map {}", mapStore.toString(), mapStore.getMapName());
                // An empty or repeated map name is rejected; the exception is caught below and
                // rewrapped with the store's details.
                if (StringUtils.isEmpty(mapStore.getMapName()))
                    throw new IllegalArgumentException("MapStore " + mapStore + " has empty mapName");
                if (existMapStores.contains(mapStore.getMapName()))
                    throw new IllegalArgumentException("MapStore " + mapStore + " has wrong mapName=\""
                            + mapStore.getMapName() + "\" is duplicated");
                existMapStores.add(mapStore.getMapName());
                final MapConfig mapCfg = makeDefaultMapConfig(mapStore.getMapName(), mapStore);

                // Explicit index configs take priority, and field names are used only when
                // getIndexes() is empty. For example, no indexes with fields {"a","b"} give two
                // unordered indexes. getIndexes() must not return null.
                if (mapStore.getIndexes().length > 0) {
                    if (log.isTraceEnabled())
                        log.trace("Create indexing filed on {}: {}", mapStore.getMapName(),
                                Arrays.toString(mapStore.getIndexes()));
                    for (MapIndexConfig index : mapStore.getIndexes())
                        mapCfg.addMapIndexConfig(index);
                } else if (mapStore.getIndexingField() != null && mapStore.getIndexingField().length > 0) {
                    if (log.isTraceEnabled())
                        log.trace("Create indexing filed on {}: {}", mapStore.getMapName(),
                                Arrays.toString(mapStore.getIndexingField()));
                    for (String indexName : mapStore.getIndexingField())
                        mapCfg.addMapIndexConfig(makeMapIndexConfig(indexName));
                }

                // Only dictionary stores get a near cache, which serves repeated reads from
                // member-local copies.
                if (mapStore instanceof DictionaryTMapStore) {
                    log.trace("Use near cache for {}", mapStore.getMapName());
                    mapCfg.setNearCacheConfig(makeDefaultNearCacheConfig());
                }

                out.add(mapCfg);
            } catch (RuntimeException e) {
                throw new RuntimeException("Can not configure MapStore " + mapStore.getMapName() + "("
                        + mapStore + "): " + e, e);
            }
        }
        log.debug("Configured {} mapStore's", out.size());
        return out;
    }

}
