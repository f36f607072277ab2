/*
 * Connects BalanceDimensionDictionary with the BALANCE_DIMENSION_DICTIONARY table and the map name
 * Map_BalanceDimensionDictionary. JDBC access comes from the JdbcTemplate handed to
 * DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.BalanceDimensionDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы BalanceDimensionDictionary
 */
@Component
public class BalanceDimensionDictionaryMapStore extends DictionaryTMapStore<BalanceDimensionDictionary> {

    public BalanceDimensionDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_BalanceDimensionDictionary";
    }

    /**
     * The table name is a literal, so a schema rename has to be repeated here by hand.
     */
    @Override
    public String getTableName() {
        return "BALANCE_DIMENSION_DICTIONARY";
    }

    @Override
    public BalanceDimensionDictionary getDictionaryObject() {
        return new BalanceDimensionDictionary();
    }
}
