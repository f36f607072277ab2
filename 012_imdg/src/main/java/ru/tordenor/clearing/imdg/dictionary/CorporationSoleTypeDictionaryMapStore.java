/*
 * Maps Map_CorporationSoleTypeDictionary to the CORPORATION_SOLE_TYPE_DICTIONARY table and
 * supplies blank CorporationSoleTypeDictionary objects; everything else is inherited from
 * DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CorporationSoleTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CorporationSoleTypeDictionary
 */
@Component
public class CorporationSoleTypeDictionaryMapStore extends DictionaryTMapStore<CorporationSoleTypeDictionary> {

    public CorporationSoleTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CorporationSoleTypeDictionary";
    }

    /**
     * Must match the real table name exactly, since it is a literal and not derived from the type
     * at run time.
     */
    @Override
    public String getTableName() {
        return "CORPORATION_SOLE_TYPE_DICTIONARY";
    }

    @Override
    public CorporationSoleTypeDictionary getDictionaryObject() {
        return new CorporationSoleTypeDictionary();
    }
}
