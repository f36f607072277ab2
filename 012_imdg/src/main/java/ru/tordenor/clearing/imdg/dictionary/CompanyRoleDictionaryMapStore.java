/*
 * Spring component giving DictionaryTMapStore the CompanyRoleDictionary type, the
 * COMPANY_ROLE_DICTIONARY table and the map name Map_CompanyRoleDictionary; it declares no fields
 * or logic of its own.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CompanyRoleDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CompanyRoleDictionary
 */
@Component
public class CompanyRoleDictionaryMapStore extends DictionaryTMapStore<CompanyRoleDictionary> {

    public CompanyRoleDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CompanyRoleDictionary";
    }

    @Override
    public String getTableName() {
        return "COMPANY_ROLE_DICTIONARY";
    }

    /**
     * Returns a new CompanyRoleDictionary on each call, so callers do not receive a shared
     * instance from here.
     */
    @Override
    public CompanyRoleDictionary getDictionaryObject() {
        return new CompanyRoleDictionary();
    }
}
