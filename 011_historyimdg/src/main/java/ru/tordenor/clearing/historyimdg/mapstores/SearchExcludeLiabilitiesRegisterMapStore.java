/*
 * Loads exclude_liabilities_register rows by id into search proxies carrying the id and the
 * CREATED_AT instant, and names the map they belong to. The base class receives the table name and
 * CREATED_AT as its day column through the protected overrides.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyExcludeLiabilitiesRegister;

@Component
public class SearchExcludeLiabilitiesRegisterMapStore
        extends AbstractSliceMapLoader<SearchProxyExcludeLiabilitiesRegister> {

    public SearchExcludeLiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "exclude_liabilities_register";
    }

    @Override
    protected String fieldOfDay() {
        return "CREATED_AT";
    }


    @Override
    public Collection<SearchProxyExcludeLiabilitiesRegister> load(Collection<Long> keys) {
        // singletonMap gives an immutable one-entry map that binds the whole key collection to the
        // single :ids placeholder.
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyExcludeLiabilitiesRegister proxyRegistry = new SearchProxyExcludeLiabilitiesRegister();
                    proxyRegistry.setId(rs.getObject("id", Long.class));
                    // select * fetches every column, but only id and CREATED_AT are read, so any
                    // other column never reaches the proxy.
                    proxyRegistry.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
                    return proxyRegistry;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchExcludeLiabilitiesRegister";
    }

    @Override
    public String[] getIndexingField() {
        return new String[0];
    }
}
