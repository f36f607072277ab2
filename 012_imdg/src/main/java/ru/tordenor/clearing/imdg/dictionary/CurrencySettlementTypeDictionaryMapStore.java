/*
 * Overrides the map name Map_CurrencySettlementTypeDictionary, the table
 * CURRENCY_SETTLEMENT_TYPE_DICTIONARY and the object factory so DictionaryTMapStore can serve
 * CurrencySettlementTypeDictionary.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CurrencySettlementTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CurrencySettlementTypeDictionary
 */
@Component
public class CurrencySettlementTypeDictionaryMapStore extends DictionaryTMapStore<CurrencySettlementTypeDictionary> {

    /**
     * Forwards the injected JdbcTemplate to the base class; this subclass holds no state of its
     * own.
     */
    public CurrencySettlementTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CurrencySettlementTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "CURRENCY_SETTLEMENT_TYPE_DICTIONARY";
    }

    @Override
    public CurrencySettlementTypeDictionary getDictionaryObject() {
        return new CurrencySettlementTypeDictionary();
    }
}
