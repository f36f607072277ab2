/*
 * Binds the scheduler-service properties into Hazelcast client, Kafka consumer and Kafka producer
 * settings, which ImdgConfig and KafkaConfig read when they build their beans.
 */
package ru.tordenor.clearing.scheduler.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * The spring.config.location placeholder must resolve and the file must exist at startup, because
 * this property source is not marked as ignorable.
 */
@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties(value = "scheduler-service")
public class SchedulerServiceSettings {

  /**
   * Hazelcast параметры.
   */
  private HazelcastClientParams hazelcast;

  /**
   * Настройки kafka консьюмера.
   */
  private KafkaConsumerSettings kafkaConsumer;

  /**
   * Настройки kafka продюсера.
   */
  private KafkaProducerSettings kafkaProducer;

  /**
   * The setters are needed for binding. A group with no keys under the prefix leaves its field
   * null, and that null is passed as is to the client factories.
   */
  public HazelcastClientParams getHazelcast() {
    return hazelcast;
  }

  public void setHazelcast(final HazelcastClientParams hazelcast) {
    this.hazelcast = hazelcast;
  }

  public KafkaConsumerSettings getKafkaConsumer() {
    return kafkaConsumer;
  }

  public void setKafkaConsumer(final KafkaConsumerSettings kafkaConsumer) {
    this.kafkaConsumer = kafkaConsumer;
  }

  public KafkaProducerSettings getKafkaProducer() {
    return kafkaProducer;
  }

  public void setKafkaProducer(final KafkaProducerSettings kafkaProducer) {
    this.kafkaProducer = kafkaProducer;
  }
}
