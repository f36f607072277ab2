/*
 * Registers REGISTRY_INSTRUMENT_TYPE_DICTIONARY under Map_RegistryInstrumentTypeDictionary. It
 * defines no column list or row mapping of its own, only these names and a factory that hands
 * DictionaryTMapStore blank dictionary objects.
 */
package ru.tordenor.clearing.imdg.object;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.RegistryInstrumentTypeDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

@Component
public class RegistryInstrumentTypeDictionaryMapStore extends DictionaryTMapStore<RegistryInstrumentTypeDictionary> {

    public RegistryInstrumentTypeDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_RegistryInstrumentTypeDictionary";
    }

    @Override
    public String getTableName() {
        return "REGISTRY_INSTRUMENT_TYPE_DICTIONARY";
    }

    @Override
    public RegistryInstrumentTypeDictionary getDictionaryObject() {
        // Returns a new instance on every call, so no two callers share one object.
        return new RegistryInstrumentTypeDictionary();
    }
}
