/*
 * Creates the Kafka client beans from the consumer and producer sections of the service settings;
 * a new consumer is built for every injection, while one producer instance is shared.
 */
package ru.tordenor.clearing.securities.config;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.securities.config.element.SecuritiesServiceSettings;

@Configuration
public class KafkaConfig {
    /**
     * Prototype scope means every bean that injects a Consumer causes a separate call here and
     * gets its own consumer built from the same settings.
     */
    @Autowired
    @Scope(SCOPE_PROTOTYPE)
    @Bean
    public Consumer<String, Object> createConsumer(SecuritiesServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    @Autowired
    @Bean
    public Producer<String, Object> createProducer(SecuritiesServiceSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }
}
