/*
 * Publishes a request envelope through the injected KafkaTemplate and blocks on the returned
 * future, so a call returns only after the send has completed. No key is passed, so records go out
 * with a null key.
 */
package ru.tordenor.clearing.tester.service.kafka;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.models.xml.BaseRequest;

/**
 * Sends a request to a topic as JSON and waits until the broker has it.
 */
@Service
public class KafkaSender {

    private static final Logger log = LoggerFactory.getLogger(KafkaSender.class);

    private final KafkaTemplate<String, Object> kafkaTemplate;

    public KafkaSender(KafkaTemplate<String, Object> kafkaTemplate) {
        this.kafkaTemplate = kafkaTemplate;
    }

    public void sendMessage(String topic, BaseRequest<?> request) {
        try {
            kafkaTemplate.send(topic, request).get();
            log.debug("Sent to {}", topic);
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("Can't send to " + topic, e);
        }
    }
}
