/*
 * Stores the history of business objects, where each event wraps one object. A row is built from
 * the event's id, event time and user id, followed by the object's own fields, and upserted by id.
 * Reading back is disabled by the final empty loaders inherited from BusinessEventMapStore.
 */
package ru.tordenor.clearing.imdg.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.objects.BusinessEvent;
import ru.zennonia.classes.objects.BusinessObject;
import ru.tordenor.platform.utils.time.TimeUtil;

public abstract class TemplateHistoryMapStore<T extends BusinessObject, TU extends BusinessEvent<T>>
        extends BusinessEventMapStore<TU> {
    /**
     * getFields must therefore list the three event columns first, then the object's columns. Both
     * values are set during construction, so getFields and getTableName must not rely on subclass
     * fields.
     */
    protected final int validateSize = getFields().length;
    protected final String insertStatement = makeInsertSql(getTableName(), getFields(), "id");

    public TemplateHistoryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    /**
     * Полученные объекты направялются в БД по шаблону
     * Поля shosld be in the order returned by {@link SimpleObjectMapStore#getFields()}
     * @param object
     * @return массив полей для INSERT
     */
    protected abstract Object[] objectToField(T object);

    protected Object[] objectToField(TU updateObject, T object) {
        final ArrayList<Object> lst = new ArrayList<>();
        lst.add(updateObject.getId());
        lst.add(TimeUtil.toDateFromInstant(updateObject.getEventTime()));
        lst.add(updateObject.getUserId());
        lst.addAll(Arrays.asList(objectToField(object)));
        return lst.toArray();
    }

    @Override
    public void store(Map<Long, TU> map) {
        final List<Object[]> batchArgs = new ArrayList<>();
        for (Map.Entry<Long, TU> entry : map.entrySet()) {
            TU updateContainer = entry.getValue();
            // Unchecked cast: the wrapped object is assumed to be of type T.
            T obj = (T) updateContainer.getObject();

            Object[] args = objectToField(updateContainer, obj);

            // With the three leading event values, an object mapping that returns n values yields
            // n + 3 arguments, which must equal getFields().length.
            if (args.length != validateSize) {
                throw new IllegalArgumentException("objectToField return " + args.length
                        + " arguments, but expected " + validateSize);
            }

            batchArgs.add(args);
        }

        batchInsertUpdate(insertStatement, batchArgs);
    }
}
