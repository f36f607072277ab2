/*
 * Pairs ConnectionStateDictionary with CONNECTION_STATE_DICTIONARY and the map name
 * Map_ConnectionStateDictionary, the three values this subclass overrides from
 * DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.ConnectionStateDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы ConnectionStateDictionary
 */
@Component
public class ConnectionStateDictionaryMapStore extends DictionaryTMapStore<ConnectionStateDictionary> {

    /**
     * JdbcTemplate comes from the Spring context and is passed to the base constructor unchanged.
     */
    public ConnectionStateDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ConnectionStateDictionary";
    }

    @Override
    public String getTableName() {
        return "CONNECTION_STATE_DICTIONARY";
    }

    @Override
    public ConnectionStateDictionary getDictionaryObject() {
        return new ConnectionStateDictionary();
    }
}
