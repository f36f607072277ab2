/*
 * Binds properties prefixed extdb-importer into five nested sections, read from
 * application.properties in the directory named by spring.config.location; if that property or
 * file is missing, the context fails to start. The configuration classes read these sections:
 * hazelcast for ImdgConfig, kafkaProducer and kafkaConsumer for KafkaConfig, database for
 * DbConnectionConfig. Binding goes through the setters, so renaming a setter stops its section
 * from being filled.
 */
package ru.tordenor.clearing.extdb.importer.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/*
 * Параметры модуля
 *  в каталоге ${spring.config.location} находится файл application.properties для спринга
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("extdb-importer")
public class ImportExtDBServiceSettings {

    /**
     * A section absent from the properties stays null, and DbConnectionConfig and ImdgConfig use
     * what the getters return without checking it.
     */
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
