/*
 * Ties CompanySymbolDictionary to COMPANY_SYMBOL_DICTIONARY and Map_CompanySymbolDictionary and,
 * unlike the plainer stores here, overrides mapRow to fill each object from named columns. mapRow
 * first takes an empty instance from getDictionaryObject and then copies id, code, name and
 * shortname into it.
 */
package ru.tordenor.clearing.imdg.dictionary;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.CompanySymbolDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы CompanySymbolDictionary
 */
@Component
public class CompanySymbolDictionaryMapStore extends DictionaryTMapStore<CompanySymbolDictionary> {

    public CompanySymbolDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_CompanySymbolDictionary";
    }

    @Override
    public String getTableName() {
        return "COMPANY_SYMBOL_DICTIONARY";
    }

    @Override
    public CompanySymbolDictionary getDictionaryObject() {
        return new CompanySymbolDictionary();
    }

    /**
     * Columns are looked up by label, and a missing column raises SQLException. An SQL NULL id
     * reads as 0 through getLong, while NULL text columns arrive as null.
     */
    @Override
    protected CompanySymbolDictionary mapRow(ResultSet rs, int num) throws SQLException {
        CompanySymbolDictionary res = getDictionaryObject();
        res.setId(rs.getLong("id"));
        res.setCode(rs.getString("code"));
        res.setName(rs.getString("name"));
        res.setShortname(rs.getString("shortname"));
        return res;
    }
}
