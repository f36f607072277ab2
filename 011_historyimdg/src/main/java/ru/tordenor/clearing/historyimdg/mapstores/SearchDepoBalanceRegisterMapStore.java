/*
 * Spring component that fills the map named Map_SearchDepoBalanceRegister with slim proxies
 * holding only an id and a creation Instant. The base class batches keys and retries single loads
 * through load, which selects rows by id from depo_balance_register. getIndexingField names
 * created as the property to index.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyDepoBalanceRegister;

@Component
public class SearchDepoBalanceRegisterMapStore extends AbstractSliceMapLoader<SearchProxyDepoBalanceRegister> {
    public SearchDepoBalanceRegisterMapStore(final JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);

    }

    @Override
    protected String getTableName() {
        return "depo_balance_register";
    }

    /**
     * The same CREATED_AT timestamp column that load copies into the proxy's created value.
     */
    @Override
    protected String fieldOfDay() {
        return "CREATED_AT";
    }

    /**
     * The ids parameter is expanded into the IN list. Only id and CREATED_AT are mapped, and a
     * NULL timestamp leaves created null.
     */
    @Override
    public Collection<SearchProxyDepoBalanceRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query("select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
            SearchProxyDepoBalanceRegister proxyRegistry = new SearchProxyDepoBalanceRegister();
            proxyRegistry.setId(rs.getObject("id",Long.class));
            proxyRegistry.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
            return proxyRegistry;
        });
    }

    @Override
    public String getMapName() {
        return "Map_SearchDepoBalanceRegister";
    }
    /**
     * The single entry matches the created property that load sets from CREATED_AT.
     */
    @Override
    public String[] getIndexingField() {
        return new String[] {
                "created",
        };
    }
}
