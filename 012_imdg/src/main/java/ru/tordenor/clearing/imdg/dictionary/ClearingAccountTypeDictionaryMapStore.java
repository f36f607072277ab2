/*
 * Supplies DictionaryTMapStore with the map name Map_ClearingAccountTypeDictionary, the table
 * CLEARING_ACCOUNT_TYPE_DICTIONARY and new ClearingAccountTypeDictionary objects; the rest comes
 * from the base class.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.ClearingAccountTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы ClearingAccountTypeDictionary
 */
@Component
public class ClearingAccountTypeDictionaryMapStore extends DictionaryTMapStore<ClearingAccountTypeDictionary> {

    public ClearingAccountTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * The map name follows the pattern "Map_" plus the simple name of the dictionary type, as in
     * the other stores in this package.
     */
    @Override
    public String getMapName() {
        return "Map_ClearingAccountTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "CLEARING_ACCOUNT_TYPE_DICTIONARY";
    }

    @Override
    public ClearingAccountTypeDictionary getDictionaryObject() {
        return new ClearingAccountTypeDictionary();
    }
}
