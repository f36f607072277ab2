/*
 * Connects launcher commands arriving over Kafka to the three exporters. Each of three Task
 * unloading topics is bound to one exporter's process(): LIMM runs the money export, LIMS the
 * security export and LIMC the currency export. All three callbacks are registered in
 * afterPropertiesSet, which Spring calls once the dependencies are injected, before init() is
 * invoked.
 */
package ru.tordenor.clearing.lim.exporter.services;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.Task;

@Service
public class LauncherCommandReceiver extends QueueConsumer implements InitializingBean {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final MoneyExporterService moneyExporterService;
    private final SecurityExporterService securityExporterService;
    private final CurrencyExporterService currencyExporterService;

    public LauncherCommandReceiver(
            Consumer<String, Object> kafkaQueue,
            Producer<String, Object> kafkaProducer,
            MoneyExporterService moneyExporterService,
            SecurityExporterService securityExporterService,
            CurrencyExporterService currencyExporterService
    ) {
        super(kafkaQueue, kafkaProducer);
        this.moneyExporterService = moneyExporterService;
        this.securityExporterService = securityExporterService;
        this.currencyExporterService = currencyExporterService;
    }

    @Override
    public void afterPropertiesSet() {
        // The LauncherCommandRequest content is not read. Each callback only runs process(), and
        // its null result or any exception it throws goes back into the QueueConsumer callback
        // handling.
        callback(LauncherCommandRequest.class)
                .setFunction(action -> moneyExporterService.process())
                .forDestination(Task.unloadingSession_LIMM.topic(), callbacks::put);

        callback(LauncherCommandRequest.class)
                .setFunction(action -> securityExporterService.process())
                .forDestination(Task.unloadingSession_LIMS.topic(), callbacks::put);

        callback(LauncherCommandRequest.class)
                .setFunction(action -> currencyExporterService.process())
                .forDestination(Task.unloadingSession_LIMC.topic(), callbacks::put);

        // init() is called after all three registrations, so whatever it sets up sees the complete
        // callbacks map.
        init();
    }
}
