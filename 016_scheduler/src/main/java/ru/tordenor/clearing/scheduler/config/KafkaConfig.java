/*
 * Supplies Kafka clients built from the service settings: a consumer that is created anew for each
 * injection point or lookup, and one producer shared across the context.
 */
package ru.tordenor.clearing.scheduler.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.scheduler.config.settings.SchedulerServiceSettings;

@Configuration
public class KafkaConfig {

  @Autowired
  @Bean
  @Scope("prototype")
  public Consumer<String, Object> createConsumer(final SchedulerServiceSettings settings) {
    return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
  }

  @Autowired
  @Bean
  public Producer<String, Object> createProducer(final SchedulerServiceSettings settings) {
    return KafkaProducerFactory.producer(settings.getKafkaProducer());
  }

}
