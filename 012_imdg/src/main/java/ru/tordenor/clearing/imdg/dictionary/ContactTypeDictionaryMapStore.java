/*
 * Makes ContactTypeDictionary available through DictionaryTMapStore under
 * Map_ContactTypeDictionary, backed by the CONTACT_TYPE_DICTIONARY table; the JdbcTemplate arrives
 * by constructor injection.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.ContactTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы ContactTypeDictionary
 */
@Component
public class ContactTypeDictionaryMapStore extends DictionaryTMapStore<ContactTypeDictionary> {

    public ContactTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_ContactTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "CONTACT_TYPE_DICTIONARY";
    }

    /**
     * Each call creates a new ContactTypeDictionary, leaving it empty for the caller to fill.
     */
    @Override
    public ContactTypeDictionary getDictionaryObject() {
        return new ContactTypeDictionary();
    }
}
