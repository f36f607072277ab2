/*
 * Runs one export task through an ordered list of stages injected under the qualifier pipeline,
 * handing each stage the same ResultContainer. After each stage runs, its result is written onto
 * the task so later stages can read it. Once the latest result is ERROR or COMPLETE, any stage
 * whose skipCompleted() returns true is passed over. Start, stage names, the final result and
 * elapsed milliseconds are logged under the task's uuid.
 */
package ru.tordenor.clearing.dbf.exporter.logic;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.exporter.logic.stages.Stage;

@Component("processor")
public class Processor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final List<Stage> pipeline;

    public Processor(@Qualifier("pipeline") List<Stage> pipeline) {
        this.pipeline = pipeline;
    }

    public void process(ResultContainer task) {
        log.info("uuid {}. Task started", task.getUuid());
        StageResult result = null;

        long startMills = System.currentTimeMillis();
        for (Stage currStage : pipeline) {
            // The check uses the result of the most recent stage that actually ran; a stage with
            // skipCompleted() false still runs, and its result replaces that value, which can let
            // later stages run again.
            if (result != null && Arrays.asList(StageResult.ERROR, StageResult.COMPLETE).contains(result)
                    && currStage.skipCompleted()) {
                continue;
            }

            log.info("uuid {}. Stage: {}", task.getUuid(), currStage.getClass().getSimpleName());
            result = currStage.process(task);
            task.setLastStageResult(result);
        }
        long endMills = System.currentTimeMillis();

        // result is the outcome of the last executed stage, or null when the pipeline is empty.
        log.info("uuid {}. Task completed, result: {}, time working: {} ms", task.getUuid(), result, (endMills - startMills));
    }

}
