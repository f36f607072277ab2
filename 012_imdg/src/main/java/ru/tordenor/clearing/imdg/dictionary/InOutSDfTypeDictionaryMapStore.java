/*
 * Ties InOutSDfTypeDictionary to the IN_OUT_S_DF_TYPE_DICTIONARY table and the
 * Map_InOutSDfTypeDictionary map name for DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.InOutSDfTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы InOutSDfTypeDictionary
 */
@Component
public class InOutSDfTypeDictionaryMapStore extends DictionaryTMapStore<InOutSDfTypeDictionary> {

    public InOutSDfTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_InOutSDfTypeDictionary";
    }

    /**
     * Each capital letter in the type name starts a new underscore-separated word, so SDf becomes
     * S_DF.
     */
    @Override
    public String getTableName() {
        return "IN_OUT_S_DF_TYPE_DICTIONARY";
    }

    /**
     * New, empty InOutSDfTypeDictionary on each call.
     */
    @Override
    public InOutSDfTypeDictionary getDictionaryObject() {
        return new InOutSDfTypeDictionary();
    }
}
