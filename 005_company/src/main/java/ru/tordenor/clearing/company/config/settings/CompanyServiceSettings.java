/*
 * Holds the company-service settings, bound from application.properties in the directory named by
 * spring.config.location. They cover the Hazelcast client parameters and the Kafka consumer and
 * producer settings, which the IMDG and Kafka configurations read through the getters.
 */
package ru.tordenor.clearing.company.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("company-service")
public class CompanyServiceSettings {

    /**
     * Bound from keys under company-service.hazelcast; if none are present it stays null and is
     * passed as is to the Hazelcast service.
     */
    private HazelcastClientParams hazelcast;

    /**
     * Spring's relaxed binding fills this from company-service.kafka-consumer as well as from the
     * camel-case key.
     */
    private KafkaConsumerSettings kafkaConsumer;

    /**
     * Read twice by the Kafka configuration: once for the plain producer and once for the
     * template's producer factory.
     */
    private KafkaProducerSettings kafkaProducer;

    public HazelcastClientParams getHazelcast() {
        return hazelcast;
    }

    public void setHazelcast(final HazelcastClientParams hazelcast) {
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
