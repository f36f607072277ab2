/*
 * Links CurrencyCodeDictionary to CURRENCY_CODE_DICTIONARY and Map_CurrencyCodeDictionary; row
 * handling stays with DictionaryTMapStore, since this class has no mapRow override.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CurrencyCodeDictionary
 */
@Component
public class CurrencyCodeDictionaryMapStore extends DictionaryTMapStore<CurrencyCodeDictionary> {

    public CurrencyCodeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CurrencyCodeDictionary";
    }

    @Override
    public String getTableName() {
        return "CURRENCY_CODE_DICTIONARY";
    }

    /**
     * Returns a new, empty CurrencyCodeDictionary each time it is called.
     */
    @Override
    public CurrencyCodeDictionary getDictionaryObject() {
        return new CurrencyCodeDictionary();
    }
}
