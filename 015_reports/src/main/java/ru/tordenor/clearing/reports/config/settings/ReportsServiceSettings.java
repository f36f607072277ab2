/*
 * Holds the reports service settings read from application.properties in the directory named by
 * spring.config.location, under the reports-service prefix: IMDG client parameters, Kafka consumer
 * and producer settings, two store descriptions and a list of class codes. Spring fills the nested
 * objects through the setters and the code list through a @Value expression. Other beans only read
 * the values through the getters; the SFTP configuration, for example, takes its host, port, user,
 * password and upload folder from getReportsStore().
 */
package ru.tordenor.clearing.reports.config.settings;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * Настройки сервиса отчётности.
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("reports-service")
public class ReportsServiceSettings {

    /**
     * Параметры клиента IMDG.
     */
    private HazelcastClientParams hazelcast;

    /**
     * Параметры консумера Kafka.
     */
    private KafkaConsumerSettings kafkaConsumer;

    /**
     * Параметры продюсера Kafka.
     */
    private KafkaProducerSettings kafkaProducer;

    /**
     * Параметры хранилища сгенерированных отчётов.
     */
    private Store reportsStore;

    /**
     * Параметры хранилища рассылок.
     */
    private Store notificationsStore;

    /**
     * Список классов ПФИ.
     */
    @Value("#{'${reports-service.reports.pfx-class-codes}'.split('\\s*,\\s*')}")
    private List<String> pfxClassCodes;

    /**
     * Spring needs this public no-argument constructor to create the bean before binding fills the
     * fields, so until then every field is null.
     */
    public ReportsServiceSettings() {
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

    /**
     * The SFTP session factory and upload handler read their connection and folder values from
     * this object.
     */
    public Store getReportsStore() {
        return reportsStore;
    }

    public void setReportsStore(Store reportsStore) {
        this.reportsStore = reportsStore;
    }

    public Store getNotificationsStore() {
        return notificationsStore;
    }

    public void setNotificationsStore(Store notificationsStore) {
        this.notificationsStore = notificationsStore;
    }

    /**
     * The list comes from one comma-separated property split by a regex that drops whitespace
     * around each comma, so "A , B,C" gives [A, B, C]. Blanks at the very start or end of the
     * whole value are kept.
     */
    public List<String> getPfxClassCodes() {
        return pfxClassCodes;
    }

    public void setPfxClassCodes(List<String> pfxClassCodes) {
        this.pfxClassCodes = pfxClassCodes;
    }
}
