/*
 * Binds the properties under the export-lim-service prefix into nested sections for Hazelcast, the
 * Kafka consumer and producer, the SFTP store and common options. The properties are read from
 * application.properties in the directory named by spring.config.location, and the configuration
 * classes read these sections when they build their beans.
 */
package ru.tordenor.clearing.lim.exporter.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * A file: property source is not marked as ignorable when missing, so startup fails if that file
 * or the spring.config.location value cannot be resolved.
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("export-lim-service")
public class ExportLimServiceSettings {
    private HazelcastClientParams hazelcast;

    private KafkaConsumerSettings kafkaConsumer;

    private KafkaProducerSettings kafkaProducer;

    /**
     * Binding goes through getStore and setStore, so the property key for this section is store,
     * not the field name sFTPStore.
     */
    private Store sFTPStore;

    private Common common;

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

    public Store getStore() {
        return sFTPStore;
    }

    public void setStore(Store store) {
        this.sFTPStore = store;
    }

    public KafkaProducerSettings getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

}
