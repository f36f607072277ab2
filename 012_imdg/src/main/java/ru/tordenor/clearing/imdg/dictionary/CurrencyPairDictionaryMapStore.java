/*
 * Binds CurrencyPairDictionary to CURRENCY_PAIR_DICTIONARY and Map_CurrencyPairDictionary and
 * overrides mapRow so each row fills an object from five named columns. mapRow asks
 * getDictionaryObject for a fresh instance and then copies id, code, base_currency, quote_currency
 * and major_sign into matching setters.
 */
package ru.tordenor.clearing.imdg.dictionary;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CurrencyPairDictionary
 */
@Component
public class CurrencyPairDictionaryMapStore extends DictionaryTMapStore<CurrencyPairDictionary> {

    public CurrencyPairDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CurrencyPairDictionary";
    }

    @Override
    public String getTableName() {
        return "CURRENCY_PAIR_DICTIONARY";
    }

    @Override
    public CurrencyPairDictionary getDictionaryObject() {
        return new CurrencyPairDictionary();
    }

    /**
     * Snake-case columns feed camel-case setters, e.g. base_currency goes to setBaseCurrency. A
     * NULL id reads as 0 through getLong, NULL strings stay null, and an absent column raises
     * SQLException.
     */
    @Override
    protected CurrencyPairDictionary mapRow(ResultSet rs, int num) throws SQLException {
        CurrencyPairDictionary res = getDictionaryObject();
        res.setId(rs.getLong("id"));
        res.setCode(rs.getString("code"));
        res.setBaseCurrency(rs.getString("base_currency"));
        res.setQuoteCurrency(rs.getString("quote_currency"));
        res.setMajorSign(rs.getString("major_sign"));
        return res;
    }
}
