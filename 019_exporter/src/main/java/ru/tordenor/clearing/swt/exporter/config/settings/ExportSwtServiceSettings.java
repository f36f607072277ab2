/*
 * Spring binds every property under the "export-swt-service" prefix, read from
 * application.properties in the directory named by spring.config.location, into this bean through
 * its setters. The exporter components then read Hazelcast client, Kafka consumer and producer,
 * SFTP outbound and local output folder settings from it.
 */
package ru.tordenor.clearing.swt.exporter.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;
import ru.tordenor.platform.utils.config.SftpOutboundFolderSetting;

/**
 * Класс настроек приложения
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties(value = "export-swt-service")
public class ExportSwtServiceSettings {
    private HazelcastClientParams hazelcast;
    private KafkaConsumerSettings kafkaConsumer;
    private KafkaProducerSettings kafkaProducer;
    private SftpOutboundFolderSetting sftpOut;
    /**
     * Local directory that exported files are written to; FileStorage refuses to start when this
     * is null or blank.
     */
    private String docOut;

    public SftpOutboundFolderSetting getSftpOut() {
        return sftpOut;
    }

    public void setSftpOut(SftpOutboundFolderSetting sftpOut) {
        this.sftpOut = sftpOut;
    }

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

    public String getDocOut() {
        return docOut;
    }

    public void setDocOut(String docOut) {
        this.docOut = docOut;
    }
}
