/*
 * Loads session rows by id into search proxies with the id and a clearing date that falls back to
 * the creation date. clearing_date is the day column given to the base class, and the resulting
 * clearingDate property is listed for indexing.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.historyimdg.index.SearchProxySession;

@Component
public class SearchSessionMapStore extends AbstractSliceMapLoader<SearchProxySession> {

    public SearchSessionMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    protected String getTableName() {
        return "session";
    }

    @Override
    protected String fieldOfDay() {
        return "clearing_date";
    }


    @Override
    public Collection<SearchProxySession> load(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() + " where id in (:ids)", paramMap, (rs, rowNum) -> {
                    SearchProxySession proxyFond = new SearchProxySession();
                    proxyFond.setId(rs.getObject("id", Long.class));
                    LocalDate date = getLocalDateFromSqlDate(rs, "clearing_date");
                    // sessions without a clearing date fall back to their creation date
                    if (date == null) date = getLocalDateFromSqlDate(rs, "created_at");
                    // If clearing_date gives null and created_at gives a day D, clearingDate
                    // becomes D. If both give null, clearingDate stays null, even though
                    // clearingDate is the property listed for indexing.
                    proxyFond.setClearingDate(date);
                    return proxyFond;
                }
        );
    }

    @Override
    public String getMapName() {
        // The map name is fixed and does not depend on the table name returned by getTableName.
        return "Map_SearchSession";
    }

    @Override
    public String[] getIndexingField() {
        // Lists clearingDate, which load sets from clearing_date or, if that gives null, from
        // created_at.
        return new String[]{"clearingDate"};
    }
}
