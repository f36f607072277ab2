/*
 * Pairs DayStatusDictionary with DAY_STATUS_DICTIONARY and Map_DayStatusDictionary.
 * DictionaryTMapStore gets these through three overrides and the JdbcTemplate through the
 * constructor.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.DayStatusDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы DayStatusDictionary
 */
@Component
public class DayStatusDictionaryMapStore extends DictionaryTMapStore<DayStatusDictionary> {

    public DayStatusDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_DayStatusDictionary";
    }

    @Override
    public String getTableName() {
        return "DAY_STATUS_DICTIONARY";
    }

    /**
     * Fresh, empty DayStatusDictionary on every call.
     */
    @Override
    public DayStatusDictionary getDictionaryObject() {
        return new DayStatusDictionary();
    }
}
