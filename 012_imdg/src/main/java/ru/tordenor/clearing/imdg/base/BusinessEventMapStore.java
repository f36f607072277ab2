/*
 * Base for event map stores that never read from the database. Every loader is final and returns
 * null or an empty result, so the map starts empty and holds only what is put into it. Writing
 * stays with subclasses through store(Map).
 */
package ru.tordenor.clearing.imdg.base;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import ru.zennonia.classes.objects.BusinessEvent;
import ru.zennonia.classes.objects.BusinessObject;

public abstract class BusinessEventMapStore<T extends BusinessEvent<? extends BusinessObject>> extends ObjectBaseMapStore<T> {

    public BusinessEventMapStore(JdbcTemplate jdbcTemplate)
    {
        super(jdbcTemplate);
    }

    @Override
    public final Iterable<Long> loadAllKeys() {
        return Collections.emptyList();
    }

    @Override
    public final T load(Long id) {
        return null;
    }

    @Override
    public final Collection<T> load(Collection<Long> keys) {
        return Collections.emptyList();
    }

    @Override
    public final Map<Long, T> loadAll(Collection<Long> keys) {
        return Collections.emptyMap();
    }


}
