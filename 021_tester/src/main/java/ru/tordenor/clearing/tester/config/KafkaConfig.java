/*
 * Sets up Kafka by hand in place of Spring Boot's auto-configuration. pf builds a producer factory
 * from the kafkaProducer settings, writing String keys and JSON-serialised values, and
 * kafkaTemplate wraps it for sending. consumerFactory builds a consumer factory from the
 * kafkaConsumer settings that reads both keys and values as plain strings. notificationConsumer
 * combines the consumer factory, the same KafkaTemplate and the PipelineManager into one
 * SimpleKafkaConsumer, so that component can use both the read side and the send side.
 */
package ru.tordenor.clearing.tester.config;

import static org.apache.kafka.clients.producer.ProducerConfig.ACKS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.BATCH_SIZE_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.BOOTSTRAP_SERVERS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.BUFFER_MEMORY_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.LINGER_MS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.RECONNECT_BACKOFF_MS_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.RETRIES_CONFIG;
import static org.apache.kafka.clients.producer.ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.serializer.JsonSerializer;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.service.PipelineManager;
import ru.tordenor.clearing.tester.service.kafka.SimpleKafkaConsumer;

@Configuration
public class KafkaConfig {
    @Bean
    public ProducerFactory<String, Object> pf(ApplicationSettings settings) {
        Map<String, Object> kafkaProps = new HashMap<>();
        kafkaProps.put(BOOTSTRAP_SERVERS_CONFIG, settings.getKafkaProducer().getBootstrapServers());
        kafkaProps.put(ACKS_CONFIG, settings.getKafkaProducer().getAcks());
        kafkaProps.put(RETRIES_CONFIG, settings.getKafkaProducer().getRetries());
        // The reconnect backoff is fixed at 10 000 ms rather than read from settings. After a
        // broker connection drops, the producer waits ten seconds before reconnecting to that
        // broker.
        kafkaProps.put(RECONNECT_BACKOFF_MS_CONFIG, 10_000);
        kafkaProps.put(BATCH_SIZE_CONFIG, settings.getKafkaProducer().getBatchSize());
        kafkaProps.put(LINGER_MS_CONFIG, settings.getKafkaProducer().getLingerMs());
        kafkaProps.put(BUFFER_MEMORY_CONFIG, settings.getKafkaProducer().getBufferMemory());
        kafkaProps.put(KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        // Values go through Spring Kafka's JsonSerializer, so every object sent through
        // kafkaTemplate must be serialisable by Jackson.
        kafkaProps.put(VALUE_SERIALIZER_CLASS_CONFIG, JsonSerializer.class.getName());
        return new DefaultKafkaProducerFactory<>(kafkaProps);
    }

    @Bean("kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Bean
    public ConsumerFactory<String, Object> consumerFactory(ApplicationSettings settings) {
        Map<String, Object> props = new HashMap<>();
        // Базовые настройки
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, settings.getKafkaConsumer().getBootstrapServers());

        // group.id is set only when the setting is non-null and non-empty. Otherwise the consumer
        // has no group, and Kafka then allows neither group subscription nor offset commits.
        if (settings.getKafkaConsumer().getGroupId() != null && !settings.getKafkaConsumer().getGroupId().isEmpty()) {
            props.put(ConsumerConfig.GROUP_ID_CONFIG, settings.getKafkaConsumer().getGroupId());
        }

        // The auto-commit and session-timeout settings are turned into strings with toString, so
        // both must be present; a missing value fails bean creation with a NullPointerException.
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, settings.getKafkaConsumer().getEnableAutoCommit().toString());
        props.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, settings.getKafkaConsumer().getSessionTimeoutMs().toString());
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, settings.getKafkaConsumer().getAutoOffsetReset());
        // When max poll interval is absent, the key is left out and Kafka's default interval
        // applies.
        if (settings.getKafkaConsumer().getMaxPollIntervalMs() != null) {
            props.put(ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG, String.valueOf(settings.getKafkaConsumer().getMaxPollIntervalMs()));
        }
        props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        // Values are also read with StringDeserializer, even though the factory is typed for
        // Object. Records therefore reach the consumer as raw text, and JSON written by the
        // producer is not decoded here.
        props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class.getName());
        return new DefaultKafkaConsumerFactory<>(props);
    }

    @Bean
    public SimpleKafkaConsumer notificationConsumer(ConsumerFactory<String, Object> consumerFactory
            , PipelineManager pipelineManager
            , KafkaTemplate<String, Object> kafkaTemplate) {
        // "notification-new" is passed as the consumer's first constructor argument, together with
        // the factory, PipelineManager and the shared KafkaTemplate.
        return new SimpleKafkaConsumer("notification-new", consumerFactory, pipelineManager, kafkaTemplate);
    }
}
