package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.OrganizationTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы OrganizationTypeDictionary
 */
@Component
public class OrganizationTypeDictionaryMapStore extends DictionaryTMapStore<OrganizationTypeDictionary> {

    public OrganizationTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_OrganizationTypeDictionary";
    }

    /**
     * The table name is the entity class name in upper snake case, as in the other dictionary
     * stores.
     */
    @Override
    public String getTableName() {
        return "ORGANIZATION_TYPE_DICTIONARY";
    }

    /**
     * Each call builds a fresh instance rather than reusing one.
     */
    @Override
    public OrganizationTypeDictionary getDictionaryObject() {
        return new OrganizationTypeDictionary();
    }
}
