/*
 * Kafka consumer that turns launcher commands into table imports: for each of three task topics it
 * registers a callback that calls the importer for one fixed table. The message payload is
 * ignored, so any message on such a topic triggers the same import. The constructor hands the
 * Kafka consumer to QueueConsumer, afterPropertiesSet then registers the callbacks, and init() is
 * called only after all three are in place.
 */
package ru.tordenor.clearing.swt.importer.controller;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.swt.importer.services.SWTImporterService;
import ru.tordenor.platform.enumeration.Task;

/**
 * для связи с "launcher"-сервисом для инициации запуска действий через Kafka, необходимых для работы сервиса
 */
@Service
public class LauncherCommandReceiver extends QueueConsumer implements InitializingBean {
	
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	private final SWTImporterService importer;
	
	@Autowired
	public LauncherCommandReceiver(Consumer<String, Object> kafkaQueue, SWTImporterService importer) {
		super(kafkaQueue);
		this.importer = importer;
	}
	
	public void afterPropertiesSet() {
		// по команде launcher-сервиса запускает импорт соответствующей таблицы
		callback(LauncherCommandRequest.class).setConsumer(
				(BaseRequest<LauncherCommandRequest> action) -> importer.run(ETable.S_DF_08))
				.forDestination(Task.createOrderConfirm.topic(), callbacks::put);
		// Topic-to-table mapping: createOrderConfirm gives S_DF_08, accrualOfBalance gives
		// S_DF_10, getBalance gives S_DF_13; a further topic needs its own registration placed
		// before init().
		callback(LauncherCommandRequest.class).setConsumer(
				(BaseRequest<LauncherCommandRequest> action) -> importer.run(ETable.S_DF_10))
				.forDestination(Task.accrualOfBalance.topic(), callbacks::put);
		callback(LauncherCommandRequest.class).setConsumer(
				(BaseRequest<LauncherCommandRequest> action) -> importer.run(ETable.S_DF_13))
				.forDestination(Task.getBalance.topic(), callbacks::put);

		// Kept last, so it runs with every callback already passed to callbacks::put.
		init();
	}
}
