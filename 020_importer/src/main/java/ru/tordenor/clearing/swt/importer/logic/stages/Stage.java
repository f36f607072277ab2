/*
 * Base of the import stages: each takes the shared ResultContainer, performs one step and returns
 * a StageResult.
 */
package ru.tordenor.clearing.swt.importer.logic.stages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;

public abstract class Stage {

    protected Logger log = LoggerFactory.getLogger(getClass());

    public abstract StageResult process(ResultContainer resultContainer);

    /**
     * ChangeDirOfFileStage overrides this to return false.
     */
    public boolean skipCompleted() {
        return true;
    }
}
