/*
 * Turns KafkaConsumerSettings into a consumer configuration map and into a ready Kafka consumer
 * that reads String keys and JSON values through MessageMapper's deserializer. consumer builds its
 * map by calling properties. That map puts the bootstrap servers in even when they are null, and
 * copies each other setting only when it is non-null, so Kafka's own defaults fill the gaps.
 */
package ru.tordenor.clearing.platform.messaging.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;

/**
 * Builds Kafka consumers from {@link KafkaConsumerSettings}: string keys, JSON values.
 */
public final class KafkaConsumerFactory {

    private KafkaConsumerFactory() {
    }

    public static Consumer<String, Object> consumer(KafkaConsumerSettings settings) {
        return new KafkaConsumer<>(properties(settings), new StringDeserializer(), new MessageMapper.JsonDeserializer());
    }

    public static Map<String, Object> properties(KafkaConsumerSettings settings) {
        Map<String, Object> props = new HashMap<>();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, settings.getBootstrapServers());
        putIfSet(props, ConsumerConfig.GROUP_ID_CONFIG, settings.getGroupId());
        putIfSet(props, ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, settings.getAutoOffsetReset());
        putIfSet(props, ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, settings.getEnableAutoCommit());
        putIfSet(props, ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, settings.getSessionTimeoutMs());
        // The interval set in code wins over the bound one. With a manual value of 600000 and a
        // bound value of 300000, 600000 is sent. With a manual value of null the bound value is
        // used, and if that is null too the key is left out.
        putIfSet(props, ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG, settings.getManuallyMaxPollIntervalMs() != null
                ? settings.getManuallyMaxPollIntervalMs()
                : settings.getMaxPollIntervalMs());
        return props;
    }

    private static void putIfSet(Map<String, Object> props, String key, Object value) {
        if (value != null) {
            props.put(key, value);
        }
    }
}
