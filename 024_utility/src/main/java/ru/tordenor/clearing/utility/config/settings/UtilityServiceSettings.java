/*
 * Holds the "utility-service" properties read from application.properties in the directory named
 * by spring.config.location. Spring binds the hazelcast, kafka-consumer and kafka-producer groups
 * through the setters. KafkaConfig and UtilityServiceImdgConfig read the groups through the
 * getters. A group left out of the file stays null.
 */
package ru.tordenor.clearing.utility.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("utility-service")
public class UtilityServiceSettings {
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
