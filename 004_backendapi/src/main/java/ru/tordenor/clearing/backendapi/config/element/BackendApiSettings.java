/*
 * Binds every property under the backend-api prefix into one Spring bean, read from
 * application.properties inside the directory named by spring.config.location. It groups the
 * connection settings the API needs: two separate Hazelcast client configurations, Kafka producer
 * and consumer settings, security settings and one plain string. Spring's binder fills the fields
 * through the setters after construction, so other beans should read them only once the context
 * has started.
 */
package ru.tordenor.clearing.backendapi.config.element;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.backendapi.security.element.SecuritySettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * The location placeholder must resolve when the context starts, so spring.config.location has to
 * be defined in the environment or on the command line.
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("backend-api")
public class BackendApiSettings {

    private HazelcastClientParams hazelcast;
    /**
     * A second, independent Hazelcast client setup bound from backend-api.hazelcast-search, kept
     * apart from the main one above it.
     */
    private HazelcastClientParams hazelcastSearch;
    private KafkaProducerSettings kafkaProducer;
    private KafkaConsumerSettings kafkaConsumer;
    private SecuritySettings security;
    private String exampleSetting;

    public HazelcastClientParams getHazelcast() {
        return hazelcast;
    }

    public void setHazelcast(HazelcastClientParams hazelcast) {
        this.hazelcast = hazelcast;
    }

    public KafkaProducerSettings getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }

    public KafkaConsumerSettings getKafkaConsumer() {
        return kafkaConsumer;
    }

    public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer) {
        this.kafkaConsumer = kafkaConsumer;
    }

    public String getExampleSetting() {
        return exampleSetting;
    }

    public void setExampleSetting(String exampleSetting) {
        this.exampleSetting = exampleSetting;
    }

    public SecuritySettings getSecurity() {
        return security;
    }

    public void setSecurity(SecuritySettings security) {
        this.security = security;
    }

    public HazelcastClientParams getHazelcastSearch() {
        return hazelcastSearch;
    }

    public void setHazelcastSearch(HazelcastClientParams hazelcastSearch) {
        this.hazelcastSearch = hazelcastSearch;
    }
}
