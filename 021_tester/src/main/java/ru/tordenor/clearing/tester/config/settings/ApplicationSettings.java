/*
 * Spring component that binds the tester's external settings: keys under the clearing-tester
 * prefix in an application.properties file are mapped onto six nested settings objects and three
 * plain values through the setters below. The getters then hand those bound objects to the rest of
 * the program, so one instance carries every setting read at startup.
 */
package ru.tordenor.clearing.tester.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * The properties file is read from the directory named by spring.config.location, and startup
 * fails if that file is absent because ignoreResourceNotFound keeps its default of false. Relaxed
 * binding maps a key such as clearing-tester.converter-url onto converterUrl.
 */
@Component
@PropertySource(value = {
        "file:${spring.config.location}/application.properties"
})
@ConfigurationProperties(prefix = "clearing-tester")
public class ApplicationSettings {

    // Filled from keys under clearing-tester.hazelcast; each nested field follows the same scheme,
    // e.g. clearing-tester.kafka-producer keys fill kafkaProducer.
    @NestedConfigurationProperty
    private Hazelcast hazelcast;

    @NestedConfigurationProperty
    private KafkaProducer kafkaProducer;

    @NestedConfigurationProperty
    private KafkaConsumer kafkaConsumer;

    @NestedConfigurationProperty
    private Store store;

    @NestedConfigurationProperty
    private Sftp sftp;

    @NestedConfigurationProperty
    private Database database;

    private String converterUrl;

    private String checkerUrl;

    // Boxed, so it stays null rather than false when the key is absent.
    private Boolean mockDates;

    public Hazelcast getHazelcast() {
        return hazelcast;
    }

    public void setHazelcast(Hazelcast hazelcast) {
        this.hazelcast = hazelcast;
    }

    public KafkaProducer getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducer kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }

    public KafkaConsumer getKafkaConsumer() {
        return kafkaConsumer;
    }

    public void setKafkaConsumer(KafkaConsumer kafkaConsumer) {
        this.kafkaConsumer = kafkaConsumer;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Sftp getSftp() {
        return sftp;
    }

    public void setSftp(Sftp sftp) {
        this.sftp = sftp;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    public String getConverterUrl() {
        return converterUrl;
    }

    public void setConverterUrl(String converterUrl) {
        this.converterUrl = converterUrl;
    }

    public String getCheckerUrl() {
        return checkerUrl;
    }

    public void setCheckerUrl(String checkerUrl) {
        this.checkerUrl = checkerUrl;
    }

    public Boolean getMockDates() {
        return mockDates;
    }

    public void setMockDates(Boolean mockDates) {
        this.mockDates = mockDates;
    }
}
