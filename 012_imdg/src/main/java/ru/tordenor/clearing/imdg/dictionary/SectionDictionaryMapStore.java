package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.SectionDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы SectionDictionary
 */
@Component
public class SectionDictionaryMapStore extends DictionaryTMapStore<SectionDictionary> {

    public SectionDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_SectionDictionary";
    }

    /**
     * The table name is the entity class name in upper snake case, as in the other dictionary
     * stores.
     */
    @Override
    public String getTableName() {
        return "SECTION_DICTIONARY";
    }

    /**
     * Each call builds a fresh instance rather than reusing one.
     */
    @Override
    public SectionDictionary getDictionaryObject() {
        return new SectionDictionary();
    }
}
