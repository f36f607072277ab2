/*
 * Dictionary loader that can also be auto-configured, declaring code as its indexed field.
 * Subclasses still supply the map name, table and object factory.
 */
package ru.tordenor.clearing.imdg.base;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.platform.dictionary.Dictionary;

public abstract class DictionaryTMapStore<T extends Dictionary> extends DictionaryMapStore<T>
    implements AutoconfiguredMap<T>   {


    protected DictionaryTMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String[] getIndexingField() {
        return new String[]{"code"};
    }
}
