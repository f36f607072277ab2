/*
 * Maps CURRENCY rows to Currency objects and back for Map_Currency through the TemplateMapStore
 * hooks. Three columns, ID, COUNTRY_CODE and CURRENCY_CODE, share one order in getFields,
 * objectReader and objectToField, and both codes are carried as Strings.
 */
package ru.tordenor.clearing.imdg.object;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.misc.Currency;
import ru.tordenor.clearing.imdg.base.TemplateMapStore;

@Component
public class CurrencyMapStore extends TemplateMapStore<Currency> {
    public CurrencyMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getTableName() {
        return "CURRENCY";
    }

    @Override
    public String getMapName() {
        return "Map_Currency";
    }

    @Override
    public String[] getFields() {
        return new String[]{"ID","COUNTRY_CODE","CURRENCY_CODE"};
    }

    @Override
    protected Currency objectReader(ResultSet resultSet) throws SQLException {
        Currency object = new Currency();
        object.setId(resultSet.getObject("ID", Long.class));
        object.setCountryCode(resultSet.getObject("COUNTRY_CODE", String.class));
        object.setCurrencyCode(resultSet.getObject("CURRENCY_CODE", String.class));
        return object;
    }

    @Override
    protected Object[] objectToField(Currency currency) {
        Object[] args = {
                currency.getId(),
                currency.getCountryCode(),
                currency.getCurrencyCode()
        };
        return args;
    }
}
