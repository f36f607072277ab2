/*
 * Binds EventTypeDictionary to EVENT_TYPE_DICTIONARY under the map name Map_EventTypeDictionary;
 * the base DictionaryTMapStore receives the JdbcTemplate from this constructor.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.EventTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы EventTypeDictionary
 */
@Component
public class EventTypeDictionaryMapStore extends DictionaryTMapStore<EventTypeDictionary> {

    public EventTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_EventTypeDictionary";
    }

    /**
     * Plain literal, so renaming the table means editing this string.
     */
    @Override
    public String getTableName() {
        return "EVENT_TYPE_DICTIONARY";
    }

    @Override
    public EventTypeDictionary getDictionaryObject() {
        return new EventTypeDictionary();
    }
}
