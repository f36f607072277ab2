/*
 * Serves ErrorCodeDictionary from ERROR_CODE_DICTIONARY under the name Map_ErrorCodeDictionary;
 * all behaviour beyond these constants comes from DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.ErrorCodeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы ErrorCodeDictionary
 */
@Component
public class ErrorCodeDictionaryMapStore extends DictionaryTMapStore<ErrorCodeDictionary> {

    public ErrorCodeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ErrorCodeDictionary";
    }

    @Override
    public String getTableName() {
        return "ERROR_CODE_DICTIONARY";
    }

    /**
     * Creates a new ErrorCodeDictionary on each call instead of reusing one.
     */
    @Override
    public ErrorCodeDictionary getDictionaryObject() {
        return new ErrorCodeDictionary();
    }
}
