/*
 * Connects launcher commands from Kafka to the importer. For each of four task topics it registers
 * a callback that starts an import pass limited to one table, and then it calls init. The content
 * of a command is ignored; only its topic decides which table is imported.
 */
package ru.tordenor.clearing.dbf.importer.services;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.Task;

@Service
public class LauncherCommandReceiver extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private final DBFImporterService importer;

    @Autowired
    public LauncherCommandReceiver(Consumer<String, Object> kafkaQueue, DBFImporterService importer) {
        super(kafkaQueue);
        this.importer = importer;
    }

    @Override
    public void afterPropertiesSet() {

        // createOrderConfirm maps to DF_04, accrualOfBalance to DF_01, getBalance to DF_09 and
        // additionOrDeleteOfBalance to DF_16. Because run does the SFTP listing synchronously,
        // each command does that work on the consuming thread before the import is queued.
        callback(LauncherCommandRequest.class)
                .setConsumer(action -> {
                    importer.run(ETable.DF_04);
                })
                .forDestination(Task.createOrderConfirm.topic(), callbacks::put);

        callback(LauncherCommandRequest.class)
                .setConsumer(action -> {
                    importer.run(ETable.DF_01);
                })
                .forDestination(Task.accrualOfBalance.topic(), callbacks::put);

        callback(LauncherCommandRequest.class)
                .setConsumer(action -> {
                    importer.run(ETable.DF_09);
                })
                .forDestination(Task.getBalance.topic(), callbacks::put);

        callback(LauncherCommandRequest.class)
                .setConsumer(action -> {
                    importer.run(ETable.DF_16);
                })
                .forDestination(Task.additionOrDeleteOfBalance.topic(), callbacks::put);

        // init is called only after all four callbacks have been put into callbacks.
        init();
    }
}
