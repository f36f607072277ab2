package ru.tordenor.clearing.tester.config.settings;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;

/**
 * Bound from clearing-tester.kafka-producer.*: the platform's producer settings; KafkaConfig puts each value into the
 * producer properties.
 */
public class KafkaProducer extends KafkaProducerSettings {
}
