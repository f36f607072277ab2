/*
 * Write-only store for events: every loader returns null or an empty result, so nothing is
 * preloaded or read back. store(Map) turns each event into an argument array through objectToField
 * and upserts the whole batch, resolving conflicts by id. The insert SQL and the expected argument
 * count are computed once per instance from getTableName and getFields.
 */
package ru.tordenor.clearing.imdg.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.objects.BusinessEvent;
import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * Не имеет persistence,
 * может только хранить и отправить BusinessEvent в базу данных по шаблону.
 */
public abstract class TemplateEventMapStore<T extends BusinessEvent<? extends TordenorObjectBase>> extends ObjectBaseMapStore<T> implements AutoconfiguredMap<T> {

    /**
     * These initializers run after the superclass constructor but before the subclass constructor
     * body, so getFields and getTableName must not depend on subclass fields.
     */
    protected final int validateSize = getFields().length;
    protected final String insertStatement = makeInsertSql(getTableName(), getFields(), "id");

    public TemplateEventMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public Iterable<Long> loadAllKeys() {
        return Collections.emptyList();
    }

    @Override
    public T load(Long id) {
        return null;
    }

    @Override
    public Collection<T> load(Collection<Long> keys) {
        return Collections.emptyList();
    }

    @Override
    public Map<Long, T> loadAll(Collection<Long> keys) {
        return Collections.emptyMap();
    }

    @Override
    public String[] getIndexingField() {
        // null declares no indexed field for this map.
        return null;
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
            // Guards the positional contract with getFields; a mismatch throws before any row of
            // the batch is written.
            if (args.length != validateSize) {
                throw new IllegalArgumentException("objectToField return " + args.length
                        + " arguments, but expected " + validateSize);
            }

            batchArgs.add(args);
        }

        batchInsertUpdate(insertStatement, batchArgs);
    }
}
