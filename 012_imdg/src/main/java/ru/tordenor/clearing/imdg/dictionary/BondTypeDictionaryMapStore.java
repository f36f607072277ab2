/*
 * Spring component pairing BondTypeDictionary with BOND_TYPE_DICTIONARY and
 * Map_BondTypeDictionary; everything beyond these three overrides is inherited from
 * DictionaryTMapStore.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.BondTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы BondTypeDictionary
 */
@Component
public class BondTypeDictionaryMapStore extends DictionaryTMapStore<BondTypeDictionary> {

    /**
     * Constructor injection: the JdbcTemplate bean is forwarded to the base, and this class
     * declares no fields of its own.
     */
    public BondTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_BondTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "BOND_TYPE_DICTIONARY";
    }

    @Override
    public BondTypeDictionary getDictionaryObject() {
        return new BondTypeDictionary();
    }
}
