/*
 * Bridges a Hazelcast map and one database table keyed by a Long id. Single and bulk store both
 * funnel into the subclass's store(Map), and single and bulk delete both end in one batched
 * DELETE, unless deleteIsSupported is overridden to refuse. Loading defaults to one load(Long) per
 * key, and key preloading reads every id from the table, or only the ids dated today. Subclasses
 * write through batchInsertUpdate, typically with an upsert statement built by makeInsertSql.
 */
package ru.tordenor.clearing.imdg.base;

import com.hazelcast.core.MapStore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.lang.NonNull;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.utils.text.TextUtil;

public abstract class SimpleObjectMapStore<T extends TordenorObjectBase> implements MapStore<Long, T> {

    /**
     * Rows per JDBC batch in batchInsertUpdate; longer argument lists are sent as several batches.
     */
    private final static int BATCH_SIZE = 1000;

    /**
     * Logger named after the concrete subclass, because getClass is resolved at run time.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected final JdbcTemplate jdbcTemplate;

    protected SimpleDateFormat DB_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

    protected SimpleObjectMapStore(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public abstract String getTableName();

    public abstract String[] getFields();

    /**
     * Override to return false so that delete and deleteAll throw UnsupportedOperationException
     * instead of touching the table.
     */
    public boolean deleteIsSupported() {
        return true;
    }

    @Override
    public final void store(Long id, T o) {
        log.debug("store {} {} {}", getTableName(), id, o);
        Map<Long, T> map = new HashMap<>();
        map.put(id, o);
        // Routed through the map form, so subclasses implement writing only once.
        store(map);
    }

    public final void storeAll(Map<Long, T> map) {
        log.debug("storeAll {} {}", getTableName(), map);
        store(map);
    }

    public abstract void store(Map<Long, T> map);

    //NOTE сам объект к удаленному ключу уже не приходит обратно при DELETE!!
    @Override
    public void delete(Long id) {
        if (deleteIsSupported()) {
            defaultDelete(id);
        } else {
            throw new UnsupportedOperationException("delete not supported");
        }
    }

    //NOTE объекты по удаленным ключам уже не приходит обратно при DELETE!!
    public void deleteAll(Collection<Long> collection) {
        if (deleteIsSupported()) {
            deleteAllShowNotDeleted(collection);
        } else {
            throw new UnsupportedOperationException("deleteAll not supported");
        }
    }

    /**
     * Wraps the id in a one-element list and goes through deleteAll, so an override of deleteAll
     * also changes single deletes.
     */
    protected void defaultDelete(Long id) {
        ArrayList<Long> list = new ArrayList<>();
        list.add(id);
        deleteAll(list);
    }

    protected void deleteAllShowNotDeleted(Collection<Long> collection) {

        // Each id becomes a one-element parameter array, giving one DELETE statement per id inside
        // a single JDBC batch.
        List<Object[]> listOfID = new ArrayList<>(collection.size());
        for (Long id : collection) {
            listOfID.add(new Object[]{id});
        }

        try {
            String sql = String.format("DELETE FROM %s WHERE id = ?", getTableName());
            //NOTE: лучше использовать метод, возвращающий кол-во удаленных записей
            jdbcTemplate.batchUpdate(sql, listOfID);
        } catch (Exception e) {
            // Logs the stack trace and every id that was requested, then rethrows the same
            // exception so the map operation fails.
            log.error("SQL error at batch DELETE FROM {}\n{}", getTableName(), ExceptionUtils.getStackTrace(e));
            log.info("List of non deleted ID {}", collection);
            throw e;
        }
    }


    @Override
    public abstract T load(Long id);

    /**
     * Загружает все объекты по списку id (по одному)
     *
     * @param keys набор идентфикаторов
     * @return Map<Long, T> всех найденых элементов
     */
    @Override
    public Map<Long, T> loadAll(Collection<Long> keys) {
        final Map<Long, T> result = new HashMap<>();
        for (Long key : keys) {
            // Ids with no row are stored with a null value rather than left out.
            result.put(key, load(key));
        }

        return result;
    }

    @Override
    public Iterable<Long> loadAllKeys() {
        log.debug("loadAllKeys from " + getTableName());
        try {
            // Reads the whole id column with no filter, so every row of the table becomes a
            // preload key.
            List<Long> keys = jdbcTemplate.query("select id from " + getTableName(), (resultSet, i) -> resultSet.getLong("id"));
            return keys;
        } catch (Throwable e) {
            log.error("{}", ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Умеет загружать все ключи, на сегодня
     *
     * @param dateField   - дата
     * @param canBeGreat - может ли быть больше сегодня. Если no, то ключи только на сегодня
     * @return список ключей
     */
    public Iterable<Long> defaultLoadAllKeysOnTodayByField(String dateField, boolean canBeGreat) {
        // Today comes from the system default time zone at the moment of the call and is bound as
        // the only query parameter.
        final LocalDate today = LocalDate.now();
        log.debug("loadAllKeys from {} on {} {} today", getTableName(), dateField, (canBeGreat ? ">=" : "="));
        try {
            // dateField is concatenated into the SQL as a column name. With canBeGreat true the
            // condition is ">= ?", otherwise "= ?".
            List<Long> keys = jdbcTemplate.query(
                    "select id from " + getTableName() + " where " + dateField + (canBeGreat ? " >= ?" : " = ?"),
                    (resultSet, i) -> resultSet.getLong("id"),
                    today);
            return keys;
        } catch (Throwable e) {
            log.error("At load keys from {} (by field {}): {}",
                    getTableName(), dateField, ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    /**
     * Умеет загружать все ключи, на сегодня по дате trading_date
     *
     * @return список ключей
     */
    public Iterable<Long> defaultLoadAllKeysOnTodayByTradingDate() {
        // Returns only rows whose trading_date equals today; future dates are excluded.
        return defaultLoadAllKeysOnTodayByField("trading_date", false);
    }

    /**
     * Сохраняет в базу данные принятые из другого источника
     *
     * @param insertStatement - SQL запрос вставки
     * @param args            - данные для вставки
     */
    protected void batchInsertUpdate(@NonNull String insertStatement, @NonNull List<Object[]> args) {
        try {
            // Spring splits args into batches of BATCH_SIZE and calls the setter once per row; ret
            // holds one update-count array per batch.
            int[][] ret = jdbcTemplate.batchUpdate(insertStatement, args, BATCH_SIZE,
                    (ps, params) -> {
                        int i = 0;
                        for (Object value : params) {
                            try {
                                // JDBC parameters are 1-based, hence i + 1. TYPE_UNKNOWN lets
                                // Spring choose the SQL type from the Java value, null included.
                                StatementCreatorUtils.setParameterValue(ps, i + 1, SqlTypeValue.TYPE_UNKNOWN, value);
                                i++;
                            } catch (SQLException e) {
                                // The message reports the zero-based argument position, the value
                                // and the SQL, and wraps the original cause.
                                throw new SQLException(
                                        "batchInsertUpdate, at prepare argument " + i + " value = " + value +
                                                "; SQL=" + insertStatement, e);
                            }
                        }
                    });

            // Counts only the first batch: 2500 rows log 1000, and no rows log 0.
            int batchSize = ret.length > 0 ? ret[0].length : ret.length;
            log.debug("{} {} rows stored", getTableName(), batchSize);

        } catch (Exception e) {
            log.error("SQL error at batch UPDATE OR INSERT INTO {}\n{}", getTableName(), ExceptionUtils.getStackTrace(e));
            throw e;
        }
    }

    protected Instant getInstantFromTimestamp(ResultSet rs, String column) throws SQLException {
        Timestamp date = rs.getTimestamp(column);
        return date != null ? date.toInstant() : null;
    }

    /**
     * Builds an upsert. For example, fields {"id","name"} with key "id" give INSERT INTO t (ID,
     * NAME) VALUES (?, ?) ON CONFLICT (ID) DO UPDATE SET NAME=EXCLUDED.NAME.
     */
    protected String makeInsertSql(String tableName, String[] fields, String matchingKey) {
        final String INSERT_TEMPLATE =
                "INSERT INTO ${tableName} " +
                        "(${columnsEnumeration}) " +
                        "VALUES (${valuesEnumeration}) " +
                        "ON CONFLICT (${matchingKey}) " +
                        "DO UPDATE SET " +
                        "${excludedColumns}";

        final String columnsEnumeration =
                Arrays.stream(fields).map(f -> f.toUpperCase()).collect(Collectors.joining(", "));

        // One placeholder per field, so each argument array must hold exactly fields.length values
        // in the same order.
        final String valuesEnumeration =
                String.join(", ", Collections.nCopies(fields.length, "?"));

        // The matching key is compared case-insensitively and left out of the update list, so a
        // conflict overwrites every other listed column.
        final String excludedColumns =
                Arrays.stream(fields)
                        .filter(f -> !matchingKey.equalsIgnoreCase(f))
                        .map(f -> f.toUpperCase() + "=EXCLUDED." + f.toUpperCase())
                        .collect(Collectors.joining(", "));

        Map<String, Object> params = new HashMap<>();
        params.put("tableName", tableName);
        params.put("columnsEnumeration", columnsEnumeration);
        params.put("valuesEnumeration", valuesEnumeration);
        params.put("matchingKey", matchingKey.toUpperCase());
        params.put("excludedColumns", excludedColumns);
        // The ${name} placeholders are filled from params by TextUtil.format.
        return TextUtil.format(INSERT_TEMPLATE, params);
    }
}
