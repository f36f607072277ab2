/*
 * Holds the service configuration bound from properties prefixed securities-service, read from
 * application.properties in the directory named by spring.config.location. Relaxed binding maps
 * keys such as securities-service.kafka-consumer.* onto kafkaConsumer. The IMDG and Kafka config
 * classes read these three sections when they build their beans. Each setter is needed for
 * binding, and a section left out of the file leaves its getter returning null.
 */
package ru.tordenor.clearing.securities.config.element;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * Класс, непосредственно читающий конфигурационные параметры сервиса
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("securities-service")
public class SecuritiesServiceSettings {
    private HazelcastClientParams hazelcast;
    private KafkaConsumerSettings kafkaConsumer;
    private KafkaProducerSettings kafkaProducer;

    public HazelcastClientParams getHazelcast() {
        return hazelcast;
    }

    public void setHazelcast(HazelcastClientParams hazelcast) {
        this.hazelcast = hazelcast;
    }

    public KafkaConsumerSettings getKafkaConsumer() {
        return kafkaConsumer;
    }

    public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer) {
        this.kafkaConsumer = kafkaConsumer;
    }

    public KafkaProducerSettings getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }
}
