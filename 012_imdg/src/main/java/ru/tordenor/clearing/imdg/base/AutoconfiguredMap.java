package ru.tordenor.clearing.imdg.base;

import com.hazelcast.config.MapIndexConfig;
import com.hazelcast.core.MapLoader;

/**
 * Map settings for a loader whose keys are Long ids.
 */
public interface AutoconfiguredMap<T> extends MapLoader<Long, T> {

    /**
     * One shared empty array serves every map that declares no indexes.
     */
    static final MapIndexConfig[] emptyIndexes = {};

    /**
     * @return string Название Map
     */
    String getMapName();

    /**
     * Объекты поле, по которому строятся индексы.
     */
    String[] getIndexingField();

    /**
     * Список индексов
     * Не обязательно переопределять
     */
    default MapIndexConfig[] getIndexes() {return emptyIndexes;}
}
