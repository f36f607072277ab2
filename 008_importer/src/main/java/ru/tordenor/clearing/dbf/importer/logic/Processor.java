package ru.tordenor.clearing.dbf.importer.logic;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.importer.logic.stages.Stage;

/**
 * Логика последовательной обработки информации
 * Есть три основных статуса:
 * COMPLETE - завершил обработку полностью, больше ее не продолжаем
 * OK - работа выполнена и готова для следующего этапа
 * ERROR - фатальная ошибка, дальнейшая работа бессмысленна
 */
@Component("processor")
public class Processor {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final List<Stage> pipeline;

	public Processor(
			@Qualifier("pipeline") List<Stage> pipeline
	) {
		this.pipeline = pipeline;
	}

	/**
	 * Основная логика обработки
	 * 1. Идем по этапам
	 * 2. Если установлен финальный статус (ERROR или COMPLETE), то пропускаем этапы, которые не нужно продолжать после него
	 */
	public void process(
			 ResultContainer task
	) {
		log.info("uuid {}. Task started", task.getUuid());
		long startMills = System.currentTimeMillis();

		// Stages run in the order of the injected pipeline list.
		for (final Stage currStage : pipeline) {
			// After ERROR or COMPLETE, only stages whose skipCompleted() returns true are skipped.
			// The others still run and can replace the status.
			if (statusIsFinal(task.getLastStageStatus()) && currStage.skipCompleted()) {
				continue;
			}

			log.info("uuid {}. Stage: {}", task.getUuid(), currStage.getClass().getSimpleName());

			StageResult stageStatus = currStage.process(task);
			// Every stage that runs overwrites the status, so a later OK makes the status
			// non-final again for the stages after it.
			task.setLastStageStatus(stageStatus);

			log.info("uuid {}. Stage {} finished with status {}",
					task.getUuid(), currStage.getClass().getSimpleName(), task.getLastStageStatus());
		}
		long endMills = System.currentTimeMillis();

		log.info("uuid {}. Task completed, result: {}, time working: {} ms", task.getUuid(), task, (endMills - startMills));
	}

	private boolean statusIsFinal(
			StageResult previousStageStatus
	) {
		// A null status, as before the first stage, is not final.
		return Arrays.asList(StageResult.ERROR, StageResult.COMPLETE).contains(previousStageStatus);
	}
}
