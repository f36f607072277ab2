/*
 * Wires ClearingCategoryDictionary to CLEARING_CATEGORY_DICTIONARY and
 * Map_ClearingCategoryDictionary for DictionaryTMapStore, which receives the JdbcTemplate through
 * the constructor.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.ClearingCategoryDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы ClearingCategoryDictionary
 */
@Component
public class ClearingCategoryDictionaryMapStore extends DictionaryTMapStore<ClearingCategoryDictionary> {

    public ClearingCategoryDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ClearingCategoryDictionary";
    }

    /**
     * Table names are the type name in upper snake case, e.g. ClearingCategoryDictionary becomes
     * CLEARING_CATEGORY_DICTIONARY.
     */
    @Override
    public String getTableName() {
        return "CLEARING_CATEGORY_DICTIONARY";
    }

    @Override
    public ClearingCategoryDictionary getDictionaryObject() {
        return new ClearingCategoryDictionary();
    }
}
