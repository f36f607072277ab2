/*
 * Runs one ResultContainer through the injected stage list in list order, storing each stage's
 * returned status on the container before the next stage is considered. Once the status is ERROR
 * or COMPLETE, stages whose skipCompleted() is true are skipped, while the others still run and
 * may overwrite the status. Start, each stage and the total time in milliseconds are logged under
 * the task's UUID.
 */
package ru.tordenor.clearing.swt.importer.logic;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;
import ru.tordenor.clearing.swt.importer.logic.stages.Stage;

/**
 * Класс управления процессом обработки файлов
 */
@Component("processor")
public class Processor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final List<Stage> pipeline;

    public Processor(@Qualifier("pipeline") List<Stage> pipeline) {
        this.pipeline = pipeline;
    }

    public void process(ResultContainer task) {
        log.info("uuid {}. Task started", task.getUuid());
        long startMills = System.currentTimeMillis();

        for (Stage currStage : pipeline) {
            // A task from createNewTask starts with a null status, which is not final, so the
            // first stage runs. Example: stages A, B (skips completed), C (does not), D (skips
            // completed); A returns ERROR, B is skipped, C runs and returns OK, so D runs again.
            if (statusIsFinal(task.getLastStageStatus())) {
                if (currStage.skipCompleted())
                    continue;
            }
            log.info("uuid {}. Stage: {}", task.getUuid(),
                    currStage.getClass().getSimpleName());

            task.setLastStageStatus(currStage.process(task));

            log.info("uuid {}. Stage {} finished with status {}",
                    task.getUuid(), currStage.getClass().getSimpleName(), task.getLastStageStatus());
        }

        long endMills = System.currentTimeMillis();
        log.info("uuid {}. Task completed, result: {}, time working: {} ms",
                task.getUuid(), task, (endMills - startMills));
    }

    private boolean statusIsFinal(StageResult previousStageStatus) {
        // A new two-element list is built on each call; a null status is simply not contained, so
        // it counts as not final.
        return Arrays.asList(StageResult.ERROR, StageResult.COMPLETE).contains(previousStageStatus);
    }
}
