/*
 * Holds the importer's configuration, which Spring Boot binds through the setters from properties
 * prefixed with trade-importer into five nested sections. DbConnectionConfig, ImdgConfig and
 * KafkaConfig each take this component in their constructor or bean methods. Each of them reads
 * only its own sections: database, Hazelcast client, or Kafka producer and consumer.
 */
package ru.tordenor.clearing.trade.importer.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource({"file:${spring.config.location}/application.properties"})
@ConfigurationProperties("trade-importer")
public class ImportTradeServiceSettings {

    // Any section left out of the properties stays null.
    private HazelcastClientParams hazelcast;
    private KafkaProducerSettings kafkaProducer;
    private KafkaConsumerSettings kafkaConsumer;
    private DatabaseSettings database;
    private Cron cron;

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

    public DatabaseSettings getDatabase() {
        return database;
    }

    public void setDatabase(DatabaseSettings database) {
        this.database = database;
    }

    public Cron getCron() {
        return cron;
    }

    public void setCron(Cron cron) {
        this.cron = cron;
    }

}
