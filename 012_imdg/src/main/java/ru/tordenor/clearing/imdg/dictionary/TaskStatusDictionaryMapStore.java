package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.TaskStatusDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы TaskStatusDictionary
 */
@Component
public class TaskStatusDictionaryMapStore extends DictionaryTMapStore<TaskStatusDictionary> {

    public TaskStatusDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_TaskStatusDictionary";
    }

    /**
     * The table name is the entity class name in upper snake case, as in the other dictionary
     * stores.
     */
    @Override
    public String getTableName() {
        return "TASK_STATUS_DICTIONARY";
    }

    /**
     * Each call builds a fresh instance rather than reusing one.
     */
    @Override
    public TaskStatusDictionary getDictionaryObject() {
        return new TaskStatusDictionary();
    }
}
