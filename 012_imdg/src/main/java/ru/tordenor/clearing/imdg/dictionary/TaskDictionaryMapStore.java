package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.TaskDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы TaskDictionary
 */
@Component
public class TaskDictionaryMapStore extends DictionaryTMapStore<TaskDictionary> {

    public TaskDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_TaskDictionary";
    }

    /**
     * The table name is the entity class name in upper snake case, as in the other dictionary
     * stores.
     */
    @Override
    public String getTableName() {
        return "TASK_DICTIONARY";
    }

    /**
     * Each call builds a fresh instance rather than reusing one.
     */
    @Override
    public TaskDictionary getDictionaryObject() {
        return new TaskDictionary();
    }
}
