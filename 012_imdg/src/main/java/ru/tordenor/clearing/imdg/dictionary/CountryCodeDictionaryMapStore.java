/*
 * Binds CountryCodeDictionary to COUNTRY_CODE_DICTIONARY and Map_CountryCodeDictionary; a Spring
 * component with no state besides what DictionaryTMapStore keeps.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CountryCodeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CountryCodeDictionary
 */
@Component
public class CountryCodeDictionaryMapStore extends DictionaryTMapStore<CountryCodeDictionary> {

    public CountryCodeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Map names across these stores are unique per type, so no two stores here share one map name.
     */
    @Override
    public String getMapName() {
        return "Map_CountryCodeDictionary";
    }

    @Override
    public String getTableName() {
        return "COUNTRY_CODE_DICTIONARY";
    }

    @Override
    public CountryCodeDictionary getDictionaryObject() {
        return new CountryCodeDictionary();
    }
}
