/*
 * Loads execution_fond rows by id into search proxies that keep the id and the trading date.
 * trading_date is the day column handed to the base class, and the same date, as the proxy
 * property tradingDate, is the one field listed for indexing.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxyExecutionFond;

@Component
public class SearchExecutionFondMapStore extends AbstractSliceMapLoader<SearchProxyExecutionFond> {

    public SearchExecutionFondMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "execution_fond";
    }

    @Override
    protected String fieldOfDay() {
        return "trading_date";
    }


    @Override
    public Collection<SearchProxyExecutionFond> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        // Rows come back in database order. A key missing from the table produces no proxy, and a
        // key repeated in the collection still matches its row only once under SQL IN.
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxyExecutionFond proxyFond = new SearchProxyExecutionFond();
                    proxyFond.setId(rs.getObject("id", Long.class));
                    proxyFond.setTradingDate(getLocalDateFromSqlDate(rs, "trading_date"));
                    return proxyFond;
                }
        );
    }

    @Override
    public String getMapName() {
        return "Map_SearchExecutionFond";
    }

    @Override
    public String[] getIndexingField() {
        // Lists tradingDate, the only proxy property load sets besides id.
        return new String[]{"tradingDate"};
    }
}
