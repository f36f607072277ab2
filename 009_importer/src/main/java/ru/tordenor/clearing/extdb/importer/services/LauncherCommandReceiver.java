/*
 * Listens on a Kafka queue for launcher commands and starts a forced import for each one. Any
 * LauncherCommandRequest arriving on the getCurrencyRates topic calls
 * ExtDBImporterService.process(true), so stored rates are overwritten. The callback is registered
 * in afterPropertiesSet before init() is called.
 */
package ru.tordenor.clearing.extdb.importer.services;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.Task;

@Service
public class LauncherCommandReceiver extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final ExtDBImporterService importer;

    @Autowired
    public LauncherCommandReceiver(Consumer<String, Object> kafkaQueue, ExtDBImporterService importer){
        super(kafkaQueue);
        this.importer = importer;
    }

    @Override
    public void afterPropertiesSet() {
        callback(LauncherCommandRequest.class).setConsumer(action -> importer.process(true))
                .forDestination(Task.getCurrencyRates.topic(), callbacks::put);
        init();
    }

}
