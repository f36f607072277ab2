/*
 * Loads execution_deposit rows by id into search proxies holding the id and the trading date, with
 * trading_date given to the base class as the day column. getMapName returns Map_SearchDeposit,
 * which does not follow the table name the way the other stores' names do, so code that matches
 * maps by name must use that exact string.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyExecutionDeposit;

@Component
public class SearchExecutionDepositMapStore extends AbstractSliceMapLoader<SearchProxyExecutionDeposit> {

    public SearchExecutionDepositMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "execution_deposit";
    }

    @Override
    protected String fieldOfDay() {
        return "trading_date";
    }


    @Override
    public Collection<SearchProxyExecutionDeposit> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyExecutionDeposit proxyRegistry = new SearchProxyExecutionDeposit();
                    proxyRegistry.setId(rs.getObject("id", Long.class));
                    // trading_date is read as an SQL date and becomes a LocalDate. fieldOfDay
                    // returns the same column name as a separate literal, so renaming the column
                    // means changing both.
                    proxyRegistry.setTradingDate(getLocalDateFromSqlDate(rs, "trading_date"));
                    return proxyRegistry;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchDeposit";
    }

    @Override
    public String[] getIndexingField() {
        // tradingDate names the proxy property that setTradingDate fills in load.
        return new String[]{"tradingDate"};
    }
}
