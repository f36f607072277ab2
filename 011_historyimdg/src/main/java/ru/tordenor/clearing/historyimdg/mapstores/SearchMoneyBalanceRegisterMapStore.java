/*
 * Loads money_balance_register rows by id into search proxies holding the id and the CREATED_AT
 * instant. CREATED_AT is the day column handed to the base class. Unlike the other stores here
 * that use CREATED_AT, this one lists created for indexing.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyMoneyBalanceRegister;

@Component
public class SearchMoneyBalanceRegisterMapStore extends AbstractSliceMapLoader<SearchProxyMoneyBalanceRegister> {

    public SearchMoneyBalanceRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "money_balance_register";
    }

    @Override
    protected String fieldOfDay() {
        return "CREATED_AT";
    }


    @Override
    public Collection<SearchProxyMoneyBalanceRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyMoneyBalanceRegister proxyRegistry = new SearchProxyMoneyBalanceRegister();
                    proxyRegistry.setId(rs.getObject("id", Long.class));
                    // getInstantFromTimestamp converts the CREATED_AT timestamp into the Instant
                    // stored as the proxy's created property.
                    proxyRegistry.setCreated(getInstantFromTimestamp(rs, "CREATED_AT"));
                    return proxyRegistry;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchMoneyBalanceRegister";
    }

    @Override
    public String[] getIndexingField() {
        // created is the proxy property that setCreated fills in load, so the indexed value comes
        // from the CREATED_AT column.
        return new String[]{"created"};
    }
}
