/*
 * Spring component tying AllowedDictionary to ALLOWED_DICTIONARY and to the map name
 * Map_AllowedDictionary, the three values this subclass overrides from DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.AllowedDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы AllowedDictionary
 */
@Component
public class AllowedDictionaryMapStore extends DictionaryTMapStore<AllowedDictionary> {

    public AllowedDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_AllowedDictionary";
    }

    @Override
    public String getTableName() {
        return "ALLOWED_DICTIONARY";
    }

    /**
     * Hands out a fresh, empty AllowedDictionary on every call rather than a shared instance.
     */
    @Override
    public AllowedDictionary getDictionaryObject() {
        return new AllowedDictionary();
    }
}
