/*
 * Spring component binding CourierTypeDictionary, COURIER_TYPE_DICTIONARY and
 * Map_CourierTypeDictionary for DictionaryTMapStore, with the JdbcTemplate forwarded by the
 * constructor.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CourierTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CourierTypeDictionary
 */
@Component
public class CourierTypeDictionaryMapStore extends DictionaryTMapStore<CourierTypeDictionary> {

    /**
     * The sole constructor; without a JdbcTemplate bean in the context Spring cannot create this
     * component.
     */
    public CourierTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CourierTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "COURIER_TYPE_DICTIONARY";
    }

    @Override
    public CourierTypeDictionary getDictionaryObject() {
        return new CourierTypeDictionary();
    }
}
