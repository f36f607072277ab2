/*
 * Listens on the createOrderConfirm launcher topic and runs clearing verification whenever a
 * command arrives there. The handler is registered in afterPropertiesSet, which ends with the
 * QueueConsumer base's init().
 */
package ru.tordenor.clearing.service;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.platform.enumeration.Task;

@Service
public class LauncherCommandReceiver extends QueueConsumer implements InitializingBean {
    private final Logger log = LoggerFactory.getLogger(this.getClass());
    private final ClearingService clearingService;

    @Autowired
    public LauncherCommandReceiver(@Qualifier("kafkaConsumer") Consumer<String, Object> kafkaQueue,
                                   Producer<String, Object> kafkaResponseQueue,
                                   ClearingService clearingService) {
        super(kafkaQueue, kafkaResponseQueue);
        this.clearingService = clearingService;
    }

    @Override
    public void afterPropertiesSet() {
        // The command's contents are ignored, since executeVerification takes no arguments.
        callback(LauncherCommandRequest.class).setConsumer(action -> {
            clearingService.executeVerification();
        }).forDestination(Task.createOrderConfirm.topic(), callbacks::put);

        // init() runs after the registration so the handler is in callbacks beforehand.
        init();
    }

}
