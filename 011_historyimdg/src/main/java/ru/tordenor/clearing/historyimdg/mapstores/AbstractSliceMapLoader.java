/*
 * Base for loaders that fill a map keyed by id with WithId rows read over JDBC from a table that
 * each subclass names. Subclasses supply the batch query in load(Collection). load(Long) runs that
 * query for one key and retries it once. loadAll splits any key set into batches of up to 1000 and
 * indexes the returned rows by getId. loadAllKeys reads every id in the table directly. Both
 * templates work through the single JdbcTemplate passed to the constructor.
 */
package ru.tordenor.clearing.historyimdg.mapstores;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import ru.tordenor.clearing.imdg.base.AutoconfiguredMap;
import ru.tordenor.platform.classes.base.interfaces.WithId;

public abstract class AbstractSliceMapLoader<T extends WithId> implements AutoconfiguredMap<T> {


    protected final Logger log = LoggerFactory.getLogger(this.getClass());
    protected NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    protected JdbcTemplate jdbcTemplate;
    /**
     * Pattern year-month-day bound to the JVM default zone, so an Instant formatted with it yields
     * the calendar date in that zone.
     */
    protected final DateTimeFormatter FIREBIRD_INSTANT_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            .withZone(ZoneId.systemDefault());

    public AbstractSliceMapLoader(final JdbcTemplate jdbcTemplate) {
        // The named-parameter template wraps this same JdbcTemplate, so both run against one
        // DataSource with the same settings.
        this.namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
        this.jdbcTemplate = jdbcTemplate;
    }

    protected abstract String getTableName();

    /**
     * Runs the batch load on a one-element list. If the first attempt throws anything, it is tried
     * once more, and a second failure propagates. singleResult returns null when no row matches
     * the id and throws when more than one row does.
     */
    @Override
    public T load(Long id) {
        List<Long> list = Collections.singletonList(id);
        Collection<T> rows;
        try {
            rows = this.load(list);
        } catch (Throwable e) {
            // one retry on any failure
            rows = this.load(list);
        }
        T entry = DataAccessUtils.singleResult(rows);
        return entry;

    }

    /**
     * Returns a map from row id to row, and keys with no matching row are simply absent from it.
     * Example: 2500 keys run three queries, of 1000, 1000 and 500 keys. An empty key collection
     * runs no query and returns an empty map.
     */
    public Map<Long, T> loadAll(Collection<Long> keys) {
        log.debug("loadAll from " + getTableName() + " " + keys.size() + " keys");
        Map<Long, T> result = new HashMap<>();
        long start = System.currentTimeMillis();
        // keys are queried in batches of 1000
        List<Long> keysSubList = new ArrayList<>(1000);
        Iterator<Long> iterator = keys.iterator();
        while (iterator.hasNext()) {
            Long key = iterator.next();
            keysSubList.add(key);
            // Flushes when the batch is full or the key just added was the last one, so a final
            // partial batch is still queried.
            if (keysSubList.size() == 1000 || !iterator.hasNext()) {
                Collection<T> rows = this.load(keysSubList);
                for (T row : rows) {
                    // Rows sharing an id overwrite one another, and the last one put wins.
                    result.put(row.getId(), row);
                }

                // One list is reused for every batch. This works because load has consumed the
                // keys by the time it returns.
                keysSubList.clear();
            }

        }
        log.debug("loadAll from " + getTableName() + " " + keys.size() + " keys done in " + (System.currentTimeMillis() - start) + "ms");
        return result;
    }


    public Iterable<Long> loadAllKeys() {

        log.debug("loading all keys from {}...", getTableName());

        // Reads every id in the table in one unfiltered query, so the list grows with the whole
        // table.
        List<Long> ids = this.jdbcTemplate.query("select id from " + getTableName(), (rs, rowNum) -> rs.getLong("id"));

        log.debug("loading all keys from {} done; size={}", getTableName(), ids.size());

        return ids;
    }

    /**
     * Column name the subclass gives as its day field. No method of this class reads it.
     */
    protected abstract String fieldOfDay();

    /**
     * A SQL NULL column gives null instead of failing on toLocalDate.
     */
    protected LocalDate getLocalDateFromSqlDate(ResultSet rs, String column) throws SQLException {
        Date date = rs.getDate(column);
        return date != null ? date.toLocalDate() : null;
    }

    /**
     * A SQL NULL column gives null instead of failing on toInstant.
     */
    protected Instant getInstantFromTimestamp(ResultSet rs, String column) throws SQLException {
        Timestamp date = rs.getTimestamp(column);
        return date != null ? date.toInstant() : null;
    }

    /**
     * Batch query the subclass supplies. loadAll passes at most 1000 keys per call, and load(Long)
     * passes exactly one.
     */
    protected abstract Collection<T> load(Collection<Long> keys);


}
