/*
 * Connects DepoAccountTypeDictionary to the DEPO_ACCOUNT_TYPE_DICTIONARY table and the
 * Map_DepoAccountTypeDictionary name for DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.DepoAccountTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы DepoAccountTypeDictionary
 */
@Component
public class DepoAccountTypeDictionaryMapStore extends DictionaryTMapStore<DepoAccountTypeDictionary> {

    public DepoAccountTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_DepoAccountTypeDictionary";
    }

    /**
     * Upper snake case of the type name; keep it in step with the schema by hand, since nothing in
     * this class checks that the table exists.
     */
    @Override
    public String getTableName() {
        return "DEPO_ACCOUNT_TYPE_DICTIONARY";
    }

    @Override
    public DepoAccountTypeDictionary getDictionaryObject() {
        return new DepoAccountTypeDictionary();
    }
}
