/*
 * Maps AccountSymbols objects to the three-column ACCOUNT_SYMBOLS table for the TemplateMapStore
 * base. objectReader reads a row into an object and objectToField flattens an object into
 * arguments, both in the getFields order ID, ACCOUNT_ID, ACCOUNT_SYMBOL_VALUE.
 */
package ru.tordenor.clearing.imdg.businessobject;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class AccountSymbolsMapStore extends TemplateMapStore<AccountSymbols> {
    public AccountSymbolsMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_AccountSymbols";
    }

    /**
     * @return the tableName
     */
    @Override
    public String getTableName() {
        return "ACCOUNT_SYMBOLS";
    }

    @Override
    public String[] getFields() {
        // There are no timestamp columns here, so neither direction needs a time conversion.
        return new String[]{
                "ID",
                "ACCOUNT_ID",
                "ACCOUNT_SYMBOL_VALUE"
        };
    }

    @Override
    public AccountSymbols objectReader(ResultSet resultSet) throws SQLException{
        final AccountSymbols object = new AccountSymbols();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setAccountId(resultSet.getObject("ACCOUNT_ID", Long.class));
        object.setAccountSymbolValue(resultSet.getObject("ACCOUNT_SYMBOL_VALUE", String.class));
        return object;
    }

    @Override
    public Object[] objectToField(AccountSymbols object) {
        // Three values in getFields order; a change in one list must be mirrored in the other.
        Object[] args = new Object[]{
                object.getId()
                , object.getAccountId()
                , object.getAccountSymbolValue()
        };
        return args;
    }
}
