/*
 * Listens for queue messages and turns each request into an export task that Processor runs.
 * afterPropertiesSet registers one callback per destination in the inherited callbacks map. There
 * are handlers for the generic export request, for seven clearing destinations, and for the
 * launcher topic. Each handler builds a ResultContainer for one Table, sets a group id and a
 * source name, and passes it to processor.process. The three handlers differ only in how they
 * choose the table and which fields they copy from the payload. Registration happens before init()
 * is called.
 */
package ru.tordenor.clearing.dbf.exporter.services;

import java.util.Arrays;
import java.util.Optional;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.dbf.exporter.logic.Processor;
import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.Table;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.balance.ExportToFileRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SdfClearingRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Service
public class CommandService extends QueueConsumer implements InitializingBean {
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	private final ImdgProvider imdgProvider;
	private final Processor processor;

	/**
	 * The Kafka consumer goes to the QueueConsumer base class. The other two collaborators are
	 * kept for the handlers.
	 */
	public CommandService(Consumer<String, Object> kafkaQueue, ImdgProvider imdgProvider, Processor processor) {
		super(kafkaQueue);
		this.imdgProvider = imdgProvider;
		this.processor = processor;
	}

	/**
	 * Spring calls this once the bean is built. Every callback is put into the callbacks map
	 * before init() runs, so all destinations are registered by then.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		callback(ExportToFileRequest.class).setConsumer(this::process).forDestination("export-process", callbacks::put);
		// The seven clearing destinations share the SdfClearingRequest payload type. They differ
		// only in the fixed Table bound into each lambda, so "sdf03-process" always exports S_DF03
		// whatever the payload holds.
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF02, r)).forDestination("sdf02-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF03, r)).forDestination("sdf03-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF05, r)).forDestination("sdf05-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF07, r)).forDestination("sdf07-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF51, r)).forDestination("sdf51-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF53, r)).forDestination("sdf53-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF54, r)).forDestination("sdf54-process", callbacks::put);
		callback(SdfClearingRequest.class).setConsumer(r -> processSpecial(Table.S_DF56, r)).forDestination("sdf56-process", callbacks::put);
		// The launcher topic always exports S_DF54, whatever task the launcher names.
		callback(LauncherCommandRequest.class).setConsumer(r -> processByLauncher(Table.S_DF54, r)).forDestination(Task.dbfExport_OUTV.topic(), callbacks::put);

		init();
	}

	/**
	 * Finds the target table from the request's table name, then copies the group id and file name
	 * onto the new task.
	 */
	private void process(BaseRequest<ExportToFileRequest> systemRequest) {
		ExportToFileRequest request = systemRequest.getRequestPayload();
		// The name is compared to each table's file prefix without regard to case, and the first
		// match in enum order wins. A null name matches nothing, because equalsIgnoreCase returns
		// false for a null argument.
		Optional<Table> tableForExport = Arrays.stream(Table.values()).filter(table -> table.getFilePrefix().equalsIgnoreCase(request.getNameOfTable())).findFirst();
		// An unknown or null name throws before any task is created, so nothing reaches the
		// processor.
		if (tableForExport.isEmpty()) {
			throw new IllegalStateException(String.format("Unsupported table prefix: %s", request.getNameOfTable()));
		}
		ResultContainer resultContainer = ResultContainer.createNewTask(tableForExport.get());
		resultContainer.setGroupId(request.getSdfGroupId());
		resultContainer.setSourceName(request.getFileName());
		processor.process(resultContainer);
	}

	/**
	 * The table comes from the destination's binding, not from the payload. Only the group id is
	 * taken from the request.
	 */
	private void processSpecial(Table table, BaseRequest<SdfClearingRequest> systemRequest) {
		SdfClearingRequest request = systemRequest.getRequestPayload();
		ResultContainer resultContainer = ResultContainer.createNewTask(table);
		resultContainer.setGroupId(request.getGroupId());
		// There is no source file for these exports, so the source name is always null.
		resultContainer.setSourceName(null);
		processor.process(resultContainer);
	}

	/**
	 * The launcher payload is only logged. Its task name does not change which table is exported.
	 */
	private void processByLauncher(Table table, BaseRequest<LauncherCommandRequest> systemRequest) {
		LauncherCommandRequest request = systemRequest.getRequestPayload();
		log.info("RequestId={}, LauncherCommandRequest task={}. Table {}", systemRequest.getId(), request.getTaskName(), table);
		ResultContainer resultContainer = ResultContainer.createNewTask(table);
		// Launcher runs carry neither a group nor a source name.
		resultContainer.setGroupId(null);
		resultContainer.setSourceName(null);
		processor.process(resultContainer);
	}
}
