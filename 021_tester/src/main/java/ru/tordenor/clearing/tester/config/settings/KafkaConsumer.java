package ru.tordenor.clearing.tester.config.settings;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;

/**
 * Bound from clearing-tester.kafka-consumer.*: the platform's consumer settings; KafkaConfig puts each value into the
 * consumer properties.
 */
public class KafkaConsumer extends KafkaConsumerSettings {
}
