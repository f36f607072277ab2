/*
 * Creates the Kafka consumer, producer, producer factory and KafkaTemplate from the settings in
 * AProperties. Each of these returns null when its settings block or its bootstrap servers are
 * missing. That lets the application start without Kafka, and BeanConfig checks for those nulls to
 * decide whether the command service exists.
 */
package ru.tordenor.clearing.registry.conf;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.registry.conf.properties.AProperties;

@Configuration
public class KafkaConfig {

    @Autowired
    @Scope("prototype")
    @Bean
    public Consumer<String, Object> createConsumer(AProperties settings) {
        KafkaConsumerSettings kafkaSettings = settings.getKafkaConsumer();

        // Settings present but without bootstrap servers count as not configured, the same as
        // missing settings.
        if (kafkaSettings == null || kafkaSettings.getBootstrapServers() == null) {
            return null;
        }

        return KafkaConsumerFactory.consumer(kafkaSettings);
    }

    @Autowired
    @Bean
    public Producer<String, Object> createProducer(AProperties settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();

        if (kafkaSettings == null || kafkaSettings.getBootstrapServers() == null) {
            return null;
        }

        return KafkaProducerFactory.producer(kafkaSettings);
    }


    @Autowired
    @Bean
    public ProducerFactory<String, Object> pf(AProperties settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();

        if (kafkaSettings == null || kafkaSettings.getBootstrapServers() == null) {
            return null;
        }

        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Autowired(required = false)
    @Bean
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        // Follows the factory's null, so there is no template when the producer settings lack
        // bootstrap servers.
        if (pf == null) {
            return null;
        }

        return new KafkaTemplate<>(pf);
    }
}
