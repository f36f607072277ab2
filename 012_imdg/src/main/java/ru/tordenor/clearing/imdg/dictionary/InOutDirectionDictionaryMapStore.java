/*
 * Serves InOutDirectionDictionary under Map_InOutDirectionDictionary, backed by
 * IN_OUT_DIRECTION_DICTIONARY, with all other behaviour inherited from DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.InOutDirectionDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы InOutDirectionDictionary
 */
@Component
public class InOutDirectionDictionaryMapStore extends DictionaryTMapStore<InOutDirectionDictionary> {

    public InOutDirectionDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_InOutDirectionDictionary";
    }

    /**
     * The type name in upper snake case: InOutDirectionDictionary gives
     * IN_OUT_DIRECTION_DICTIONARY.
     */
    @Override
    public String getTableName() {
        return "IN_OUT_DIRECTION_DICTIONARY";
    }

    @Override
    public InOutDirectionDictionary getDictionaryObject() {
        return new InOutDirectionDictionary();
    }
}
