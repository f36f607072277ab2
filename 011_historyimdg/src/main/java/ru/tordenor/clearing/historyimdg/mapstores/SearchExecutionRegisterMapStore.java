/*
 * Maps execution_register rows, fetched by id, into proxies. trading_date is the day column passed
 * to the base class, while load also copies clearing_date into each proxy. getMapName and
 * getIndexingField complete what the base class and the map layer call.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyExecutionRegister;

/**
 * Builds execution register proxies with an id, a trading date and a clearing date. Unlike the fond store, it lists
 * no field for indexing.
 */
@Component
public class SearchExecutionRegisterMapStore extends AbstractSliceMapLoader<SearchProxyExecutionRegister> {

    public SearchExecutionRegisterMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "execution_register";
    }

    @Override
    protected String fieldOfDay() {
        return "trading_date";
    }


    @Override
    public Collection<SearchProxyExecutionRegister> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        // Each proxy receives two LocalDate values read from separate columns. Only trading_date
        // is also returned by fieldOfDay; clearing_date is copied into the proxy and used nowhere
        // else in this class.
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyExecutionRegister proxyRegister = new SearchProxyExecutionRegister();
                    proxyRegister.setId(rs.getObject("id", Long.class));
                    proxyRegister.setTradingDate(getLocalDateFromSqlDate(rs, "trading_date"));
                    // clearing_date passes through the same helper as trading_date, so both
                    // columns are converted the same way into LocalDate.
                    proxyRegister.setClearingDate(getLocalDateFromSqlDate(rs, "clearing_date"));
                    return proxyRegister;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchExecutionRegister";
    }

    @Override
    public String[] getIndexingField() {
        return new String[0];
    }
}
