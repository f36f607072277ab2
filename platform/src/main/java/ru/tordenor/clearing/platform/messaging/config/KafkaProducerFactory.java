/*
 * Turns KafkaProducerSettings into a producer configuration map. Two builders use that map: a
 * plain Kafka producer and spring-kafka's DefaultKafkaProducerFactory, both with String keys and
 * MessageMapper's JSON serializer for values. Each builder calls properties again, so every
 * producer or factory gets its own freshly built map.
 */
package ru.tordenor.clearing.platform.messaging.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;

/**
 * Builds Kafka producers (and the spring-kafka producer factory behind a {@code KafkaTemplate}) from
 * {@link KafkaProducerSettings}: string keys, JSON values.
 */
public final class KafkaProducerFactory {

    private KafkaProducerFactory() {
    }

    public static Producer<String, Object> producer(KafkaProducerSettings settings) {
        return new KafkaProducer<>(properties(settings), new StringSerializer(), new MessageMapper.JsonSerializer());
    }

    /**
     * Returns a factory rather than a producer, so spring-kafka creates and manages the producers
     * itself using these same settings.
     */
    public static ProducerFactory<String, Object> producerFactory(KafkaProducerSettings settings) {
        return new DefaultKafkaProducerFactory<>(properties(settings), new StringSerializer(), new MessageMapper.JsonSerializer());
    }

    public static Map<String, Object> properties(KafkaProducerSettings settings) {
        Map<String, Object> props = new HashMap<>();
        // Bootstrap servers go in even when null. Acks, retries, batch size, linger and buffer
        // memory are added only when set, so an unset value falls back to the Kafka default
        // instead of being sent as null.
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, settings.getBootstrapServers());
        putIfSet(props, ProducerConfig.ACKS_CONFIG, settings.getAcks());
        putIfSet(props, ProducerConfig.RETRIES_CONFIG, settings.getRetries());
        putIfSet(props, ProducerConfig.BATCH_SIZE_CONFIG, settings.getBatchSize());
        putIfSet(props, ProducerConfig.LINGER_MS_CONFIG, settings.getLingerMs());
        putIfSet(props, ProducerConfig.BUFFER_MEMORY_CONFIG, settings.getBufferMemory());
        return props;
    }

    /**
     * Skips null values; a non-null value replaces any earlier entry for the same key.
     */
    private static void putIfSet(Map<String, Object> props, String key, Object value) {
        if (value != null) {
            props.put(key, value);
        }
    }
}
