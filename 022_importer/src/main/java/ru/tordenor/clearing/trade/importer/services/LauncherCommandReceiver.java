/*
 * Listens for LauncherCommandRequest messages on Kafka and starts a trade import for each one.
 * Because the consumer bean is a prototype, this receiver owns its Kafka consumer.
 */
package ru.tordenor.clearing.trade.importer.services;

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
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private final TradeImporterService importer;


    @Autowired
    public LauncherCommandReceiver(Consumer<String, Object> kafkaQueue, TradeImporterService importer) {
        super(kafkaQueue);
        this.importer = importer;
    }

    @Override
    public void afterPropertiesSet() {
        // Every LauncherCommandRequest on the getOfTrades task topic calls importer.process(true).
        // The message content is not passed to the importer.
        callback(LauncherCommandRequest.class)
                .setConsumer(action -> importer.process(true))
                .forDestination(Task.getOfTrades.topic(), callbacks::put);
                        // init() from QueueConsumer runs only after the callback above is
                        // registered, once Spring has set all properties.
                        init();
    }
}
