package ru.tordenor.clearing.imdg.dictionary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;
import ru.tordenor.clearing.imdg.base.DictionaryTMapStore;

/**
 * Кэширование таблицы WorkflowStatusDictionary
 */
@Component
public class WorkflowStatusDictionaryMapStore extends DictionaryTMapStore<WorkflowStatusDictionary> {

    public WorkflowStatusDictionaryMapStore(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public String getMapName() {
        return "Map_WorkflowStatusDictionary";
    }

    /**
     * The table name is the entity class name in upper snake case, as in the other dictionary
     * stores.
     */
    @Override
    public String getTableName() {
        return "WORKFLOW_STATUS_DICTIONARY";
    }

    /**
     * Each call builds a fresh instance rather than reusing one.
     */
    @Override
    public WorkflowStatusDictionary getDictionaryObject() {
        return new WorkflowStatusDictionary();
    }
}
