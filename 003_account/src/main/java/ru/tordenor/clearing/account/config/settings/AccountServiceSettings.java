/*
 * Holds the service configuration bound from properties under the account-service prefix. They are
 * read from application.properties in the directory named by spring.config.location. The
 * Hazelcast, Kafka consumer and Kafka producer sections are read through the getters by the IMDG
 * and Kafka configuration classes.
 */
package ru.tordenor.clearing.account.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("account-service")
public class AccountServiceSettings
{
    /**
     * Each section stays null until its property group is bound, so a missing group reaches the
     * configuration that reads it as null.
     */
    private HazelcastClientParams hazelcast;
    private KafkaConsumerSettings kafkaConsumer;
    private KafkaProducerSettings kafkaProducer;
    
    public HazelcastClientParams getHazelcast()
    {
        return hazelcast;
    }

    public void setHazelcast(HazelcastClientParams hazelcast)
    {
        this.hazelcast = hazelcast;
    }

    public KafkaConsumerSettings getKafkaConsumer()
    {
        return kafkaConsumer;
    }

    public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer)
    {
        this.kafkaConsumer = kafkaConsumer;
    }

    public KafkaProducerSettings getKafkaProducer()
    {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer)
    {
        this.kafkaProducer = kafkaProducer;
    }
}
