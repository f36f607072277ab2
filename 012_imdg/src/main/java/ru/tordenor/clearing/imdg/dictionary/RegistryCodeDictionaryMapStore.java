package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.RegistryCodeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы RegistryCodeDictionary
 */
@Component
public class RegistryCodeDictionaryMapStore extends DictionaryTMapStore<RegistryCodeDictionary> {

    public RegistryCodeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_RegistryCodeDictionary";
    }

    /**
     * The table name is the entity class name in upper snake case, as in the other dictionary
     * stores.
     */
    @Override
    public String getTableName() {
        return "REGISTRY_CODE_DICTIONARY";
    }

    /**
     * Each call builds a fresh instance rather than reusing one.
     */
    @Override
    public RegistryCodeDictionary getDictionaryObject() {
        return new RegistryCodeDictionary();
    }
}
