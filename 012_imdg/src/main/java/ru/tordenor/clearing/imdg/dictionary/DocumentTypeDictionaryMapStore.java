/*
 * Spring component that hands DictionaryTMapStore the DocumentTypeDictionary type, the
 * DOCUMENT_TYPE_DICTIONARY table and the map name Map_DocumentTypeDictionary.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.DocumentTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы DocumentTypeDictionary
 */
@Component
public class DocumentTypeDictionaryMapStore extends DictionaryTMapStore<DocumentTypeDictionary> {

    public DocumentTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Map name is "Map_" followed by the simple type name, matching the convention of the
     * neighbouring stores.
     */
    @Override
    public String getMapName() {
        return "Map_DocumentTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "DOCUMENT_TYPE_DICTIONARY";
    }

    @Override
    public DocumentTypeDictionary getDictionaryObject() {
        return new DocumentTypeDictionary();
    }
}
