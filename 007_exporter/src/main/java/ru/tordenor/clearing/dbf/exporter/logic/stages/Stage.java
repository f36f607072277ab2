/*
 * Base type for export steps: each step reads and updates a shared ResultContainer in process and
 * returns a StageResult; skipCompleted defaults to true.
 */
package ru.tordenor.clearing.dbf.exporter.logic.stages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.StageResult;

public abstract class Stage {

    protected Logger log = LoggerFactory.getLogger(getClass());

    public abstract StageResult process(ResultContainer resultContainer);

    public boolean skipCompleted() {return true;}
}
