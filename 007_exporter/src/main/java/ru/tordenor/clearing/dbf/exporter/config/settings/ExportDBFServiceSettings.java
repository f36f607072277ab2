/*
 * Binds the export service's configuration into one Spring bean: each setter receives a value or
 * nested object read from keys under the export-dbf-service prefix. Code that injects this bean
 * reaches the nested Common, Cron and Store holders and the Hazelcast and Kafka parameter objects
 * through getters. Any group absent from the properties stays null, so a caller reading a nested
 * setting needs that group configured.
 */
package ru.tordenor.clearing.dbf.exporter.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * The properties file is read from the directory named by spring.config.location, so startup fails
 * if that placeholder cannot be resolved or the file does not exist. A key such as
 * export-dbf-service.common.threads-count reaches Common.setThreadsCount through relaxed binding.
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("export-dbf-service")
public class ExportDBFServiceSettings {
    private HazelcastClientParams hazelcast;
    private KafkaConsumerSettings kafkaConsumer;
    private KafkaProducerSettings kafkaProducer;
    private Common common;
    private Store store;
    private Cron cron;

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

    public Common getCommon() {
        return common;
    }

    public void setCommon(Common common) {
        this.common = common;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Cron getCron() {
        return cron;
    }

    public void setCron(Cron cron) {
        this.cron = cron;
    }

    public KafkaProducerSettings getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }
}
