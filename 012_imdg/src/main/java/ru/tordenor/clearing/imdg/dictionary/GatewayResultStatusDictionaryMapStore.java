/*
 * Supplies DictionaryTMapStore with the GatewayResultStatusDictionary type, the
 * GATEWAY_RESULT_STATUS_DICTIONARY table and the map name Map_GatewayResultStatusDictionary.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.GatewayResultStatusDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы GatewayResultStatusDictionary
 */
@Component
public class GatewayResultStatusDictionaryMapStore extends DictionaryTMapStore<GatewayResultStatusDictionary> {

    /**
     * Constructor injection of the JdbcTemplate bean, passed straight to the base; this class adds
     * no fields.
     */
    public GatewayResultStatusDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_GatewayResultStatusDictionary";
    }

    @Override
    public String getTableName() {
        return "GATEWAY_RESULT_STATUS_DICTIONARY";
    }

    @Override
    public GatewayResultStatusDictionary getDictionaryObject() {
        return new GatewayResultStatusDictionary();
    }
}
