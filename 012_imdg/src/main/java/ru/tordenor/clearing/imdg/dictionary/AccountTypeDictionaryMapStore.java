/*
 * Binds AccountTypeDictionary to the ACCOUNT_TYPE_DICTIONARY table under the map name
 * Map_AccountTypeDictionary. DictionaryTMapStore supplies the behaviour, and this subclass only
 * provides the name, the table and a factory for empty objects.
 */
package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.AccountTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы AccountTypeDictionary
 */
@Component
public class AccountTypeDictionaryMapStore extends DictionaryTMapStore<AccountTypeDictionary> {

    /**
     * Receives the Spring-managed JdbcTemplate and passes it to the base class unchanged; this
     * class declares no fields of its own.
     */
    public AccountTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_AccountTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "ACCOUNT_TYPE_DICTIONARY";
    }

    @Override
    public AccountTypeDictionary getDictionaryObject() {
        return new AccountTypeDictionary();
    }
}
