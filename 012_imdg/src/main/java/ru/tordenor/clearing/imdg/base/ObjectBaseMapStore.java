/*
 * Base for stores that load rows by id in bulk. Subclasses implement load(Collection) as one query
 * over a set of ids, and both the single and the bulk loader funnel through it. A single load is
 * filtered by two overridable hooks, while a bulk load splits its keys into chunks of at most
 * 1000.
 */
package ru.tordenor.clearing.imdg.base;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

public abstract class ObjectBaseMapStore<T extends TordenorObjectBase>  extends SimpleObjectMapStore<T> {


    /**
     * Upper bound on ids per query; loadAll never passes a larger chunk to load(Collection).
     */
    public static final int MAX_IN_CLAUSE_SIZE = 1000;
    protected NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ObjectBaseMapStore(JdbcTemplate jdbcTemplate)
    {
        super(jdbcTemplate);
        namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    @Override
    public T load(Long id) {
        if (!isLoadable(id)) {
            return null;
        }

        final List<Long> list = Collections.singletonList(id);
        Collection<T> rows;
        // Any failure of the first query, errors included, triggers exactly one retry; a second
        // failure propagates to the caller.
        try {
            rows = load(list);
        } catch (Throwable e) {
            rows = load(list);
        }
        T obj = DataAccessUtils.singleResult(rows);

        if (obj != null && isLoadable(obj)) {
            return obj;
        }

        return null;
    }

    /**
     * Hook checked before any query; false skips the database and yields null. The default accepts
     * every id.
     */
    protected boolean isLoadable(Long id) {
        return true;
    }

    /**
     * Hook applied to the row once loaded; false makes load return null as if the row were
     * missing.
     */
    protected boolean isLoadable(T obj){
        return true;
    }

    @Override
    public Map<Long, T> loadAll(Collection<Long> keys) {
        log.debug("loadAll from " + getTableName() + " " + keys.size() + " keys");
        final Map<Long, T> result = new HashMap<>();
        long start = System.currentTimeMillis();
        final List<Long> keysSubList = new ArrayList<>(MAX_IN_CLAUSE_SIZE);
        for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); ) {
            final Long key = iterator.next();
            keysSubList.add(key);
            // Flushes when the chunk is full or the last key was just added. For example, 2500
            // keys give queries of 1000, 1000 and 500, and an empty collection runs no query and
            // returns an empty map.
            if (keysSubList.size() == MAX_IN_CLAUSE_SIZE || !iterator.hasNext()) {
                final Collection<T> rows = load(keysSubList);
                for (T row : rows) {
                    // Results are keyed by each row's own id, so ids with no row are simply
                    // absent; the isLoadable hooks are not applied on this path.
                    result.put(row.getId(), row);
                }
                keysSubList.clear();
            }
        }
        log.debug("loadAll from " + getTableName() + " " + keys.size() + " keys done in " +
                (System.currentTimeMillis() - start) + "ms");
        return result;
    }

    public abstract Collection<T> load(Collection<Long> keys);

    protected Long getLong(ResultSet rs, String columnName) throws SQLException {
        // getObject with Long.class returns null for SQL NULL, where getLong would return 0.
        return rs.getObject(columnName, Long.class);
    }

    @Override
    protected Instant getInstantFromTimestamp(ResultSet rs, String column) throws SQLException {
        Timestamp date = rs.getTimestamp(column);
        return date != null ? date.toInstant() : null;
    }

    protected LocalDate getLocalDateFromSqlDate(ResultSet rs, String column) throws SQLException {
        Date date = rs.getDate(column);
        return date != null ? date.toLocalDate() : null;
    }

    protected LocalTime getLocalTimeFromSqlTime(ResultSet rs, String column) throws SQLException {
        Time time = rs.getTime(column);
        return time != null ? time.toLocalTime() : null;
    }
}
