package ru.tordenor.clearing.imdg.base;

import com.hazelcast.core.MapLoader;

import java.sql.ResultSet;
import java.sql.SQLException;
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

import ru.zennonia.platform.dictionary.Dictionary;

/**
 * MapStore для словарей
 * Умеет работать с персистентностью словарей с таблицами, содержащими (id, code, name)
 *
 * @param <T> тип словаря
 */
public abstract class DictionaryMapStore<T extends Dictionary> implements MapLoader<Long, T> {

    /**
     * Logger is bound to the base class, so all dictionary stores share one logger name.
     */
    private static final Logger log = LoggerFactory.getLogger(DictionaryMapStore.class);
    protected final JdbcTemplate jdbcTemplate;
    protected NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Both templates use the same JdbcTemplate and therefore the same data source.
     */
    protected DictionaryMapStore(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    /**
     * @return Имя таблицы в базе данных
     */
    public abstract String getTableName();

    /**
     * Создание экземпляра словаря
     *
     * @return объект словаря
     */
    public abstract T getDictionaryObject();

    /**
     * Маппинг строки таблицы на поля экземпляра словаря
     *
     * @param rs      результат запроса
     * @param rowNum  номер строки
     * @return объект словаря
     * @throws SQLException при ошибке чтения результата
     */
    protected T mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The table must have id, code and name columns. A NULL id becomes 0 through getLong.
        final T dictionary = getDictionaryObject();
        dictionary.setId(rs.getLong("id"));
        dictionary.setCode(rs.getString("code"));
        dictionary.setName(rs.getString("name"));
        return dictionary;
    }

    /**
     * The key list is bound as one named parameter and expanded into the IN list. It must not be
     * empty.
     */
    private Collection<T> loadCollection(Collection<Long> keys) {
        Map<String, Collection<Long>> paramMap = Collections.singletonMap("ids", keys);
        return namedParameterJdbcTemplate.query("select * from " + getTableName() + " where id in (:ids)", paramMap, this::mapRow);
    }

    /**
     * Загружает 1 элемент из таблицы
     *
     * @param id идентификатор
     * @return найденый объект, либо null
     */
    @Override
    public T load(Long id) {
        // Retries once after any failure. If the second attempt also fails, that exception
        // propagates.
        final List<Long> list = Collections.singletonList(id);
        Collection<T> rows;
        try {
            rows = loadCollection(list);
        } catch (Throwable e) {
            log.trace("Retry load after {}", e.toString());
            rows = loadCollection(list);
        }


        // Returns null when no row matches and throws when more than one row has the id.
        return DataAccessUtils.singleResult(rows);
    }

    /**
     * Загружает все объекты по списку id
     *
     * @param keys набор идентфикаторов
     * @return Map<Long, T> всех найденых элементов
     */
    @Override
    public Map<Long, T> loadAll(Collection<Long> keys) {
        // Keys are queried in chunks of at most 1000. For example, 2500 keys give three queries of
        // 1000, 1000 and 500. An empty key set runs no query and returns an empty map. Keys with
        // no row are absent from the result.
        log.trace("loadAll from dictionary {} {} keys", getTableName(), keys.size());
        final Map<Long, T> result = new HashMap<>();
        long start = System.currentTimeMillis();
        final List<Long> keysSubList = new ArrayList<>(1000);
        for (Iterator<Long> iterator = keys.iterator(); iterator.hasNext(); ) {
            final Long key = iterator.next();
            keysSubList.add(key);
            if (keysSubList.size() == 1000 || !iterator.hasNext()) {
                final Collection<T> rows = loadCollection(keysSubList);
                for (T row : rows) {
                    result.put(row.getId(), row);
                }
                // The chunk list is reused. It is cleared only after its query has run.
                keysSubList.clear();
            }
        }
        log.trace("loadAll from dictionary {} {} keys done in {} ms", getTableName(), keys.size(), System.currentTimeMillis() - start);
        return result;
    }

    /**
     * Загружает список всех ид
     *
     * @return список ид
     */
    @Override
    public Iterable<Long> loadAllKeys() {
        log.debug("loadAllKeys from " + getTableName());
        // Reads every id of the table into one list.
        return jdbcTemplate.query("select id from " + getTableName(), (rs, rowNum) -> rs.getLong("id"));
    }
}
