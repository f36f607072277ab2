/*
 * Loads liabilities_register rows by id into search proxies carrying the id and the CREATED_AT
 * instant. The base class receives the table name and CREATED_AT as its day column, and the map
 * name identifies the store to the map layer.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyLiabilitiesRegister;

@Component
public class SearchLiabilitiesRegisterMapStore extends AbstractSliceMapLoader<SearchProxyLiabilitiesRegister> {

    /**
     * The JdbcTemplate goes straight to the base class. load relies on the inherited
     * namedParameterJdbcTemplate, not on any field declared here.
     */
    public SearchLiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "liabilities_register";
    }

    @Override
    protected String fieldOfDay() {
        return "CREATED_AT";
    }


    @Override
    public Collection<SearchProxyLiabilitiesRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        // With keys 3 and 4, where only 3 exists, the query returns one row, so load returns a
        // single proxy with id 3.
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyLiabilitiesRegister proxyRegistry = new SearchProxyLiabilitiesRegister();
                    proxyRegistry.setId(rs.getObject("id", Long.class));
                    proxyRegistry.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
                    return proxyRegistry;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchLiabilitiesRegister";
    }

    @Override
    public String[] getIndexingField() {
        // The empty array names no proxy property for indexing.
        return new String[0];
    }
}
