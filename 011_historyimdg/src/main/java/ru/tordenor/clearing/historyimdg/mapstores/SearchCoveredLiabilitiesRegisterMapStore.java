/*
 * Spring component that fills the map named Map_SearchCoveredLiabilitiesRegister with slim proxies
 * holding only an id and a clearing date. The base class batches keys and retries single loads
 * through load, which selects rows by id from covered_liabilities_register. getIndexingField names
 * clearingDate as the property to index.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyCoveredLiabilitiesRegister;

@Component
public class SearchCoveredLiabilitiesRegisterMapStore extends AbstractSliceMapLoader<SearchProxyCoveredLiabilitiesRegister> {

    public SearchCoveredLiabilitiesRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "covered_liabilities_register";
    }

    /**
     * The same column that load copies into the proxy's clearing date.
     */
    @Override
    protected String fieldOfDay() {
        return "clearing_date";
    }

    /**
     * The ids parameter is expanded into the IN list. select * fetches every column, but only id
     * and clearing_date are mapped. A NULL clearing_date leaves the proxy's date null.
     */
    @Override
    public Collection<SearchProxyCoveredLiabilitiesRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query("select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
            SearchProxyCoveredLiabilitiesRegister proxyRegister = new SearchProxyCoveredLiabilitiesRegister();
            // getObject with Long.class keeps a NULL id as null instead of turning it into 0.
            proxyRegister.setId(rs.getObject("id", Long.class));
            proxyRegister.setClearingDate(getLocalDateFromSqlDate(rs, "clearing_date"));
            return proxyRegister;
        });
    }

    @Override
    public String getMapName() {
        return "Map_SearchCoveredLiabilitiesRegister";
    }

    /**
     * The single entry matches the clearingDate property that load sets on each proxy.
     */
    @Override
    public String[] getIndexingField() {
        return new String[] {
                "clearingDate",
        };
    }

}
