/*
 * Read-write table store. Rows are read with one query per chunk of ids and turned into objects by
 * objectReader. Objects are written by mapping them to argument arrays with objectToField and
 * upserting the batch, resolving conflicts by id. The column list from getFields drives both the
 * SQL and the argument count check.
 */
package ru.tordenor.clearing.imdg.base;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

public abstract class TemplateMapStore<T extends TordenorObjectBase> extends ObjectBaseMapStore<T> implements AutoconfiguredMap<T> {

    /**
     * Computed while the object is being constructed, before subclass constructor bodies run, so
     * getFields and getTableName must return constant values.
     */
    protected final int validateSize = getFields().length;
    protected final String insertStatement = makeInsertSql(getTableName(), getFields(), "id");

    public TemplateMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public abstract String getMapName();
    @Override
    public String[] getIndexingField() {return null;}

    /**
     * Читает объект из текущей строки результата запроса
     * @param rs
     */
    protected abstract T objectReader(ResultSet rs) throws SQLException;
    @Override
    public Collection<T> load(Collection<Long> keys) {
        // The named parameter expands into one bound value per id; loadAll keeps each call to at
        // most 1000 ids.
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query(
                "select * from " + getTableName() +
                        " where id in (:ids)", paramMap, (resultSet, i) -> objectReader(resultSet));
    }

    /**
     * Полученные объекты направялются в БД по шаблону
     * Поля shosld be in the order returned by {@link SimpleObjectMapStore#getFields()}
     * @param object
     * @return массив полей для INSERT
     */
    protected abstract Object[] objectToField(T object);

    @Override
    public void store(Map<Long, T> map) {
        final List<Object[]> batchArgs = new ArrayList<>();
        for (Map.Entry<Long, T> entry : map.entrySet()) {
            T obj = entry.getValue();
            Object[] args = objectToField(obj);
            // A wrong count throws before anything is sent, so no partial batch is written.
            if (args.length != validateSize) {
                throw new IllegalArgumentException("objectToField return " + args.length
                        + " arguments, but expected " + validateSize);
            }

            batchArgs.add(args);
        }

        batchInsertUpdate(insertStatement, batchArgs);
    }
}
