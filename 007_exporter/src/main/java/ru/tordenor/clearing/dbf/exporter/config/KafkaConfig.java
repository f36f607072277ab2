/*
 * Defines Kafka client beans built from the service settings. The consumer is prototype-scoped, so
 * each injection point or lookup gets its own consumer. The producer exists only when producer
 * settings are present.
 */
package ru.tordenor.clearing.dbf.exporter.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import ru.tordenor.clearing.dbf.exporter.config.settings.ExportDBFServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;

@Configuration
public class KafkaConfig {

	/**
	 * Создаёт и возвращает инстанцию kafka-consumer по настройкам сервиса
	 */
	@Autowired
	@Scope(scopeName = "prototype")
	@Bean
	public Consumer<String, Object> createConsumer(ExportDBFServiceSettings settings) {
		return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
	}

	/**
	 * Создаёт и возвращает инстанцию kafka-producer по настройкам сервиса,
	 * либо null, если настройки producer не заданы
	 */
	@Autowired
	@Bean
	public Producer<String, Object> createProducer(ExportDBFServiceSettings settings) {
		// Without producer settings this bean method returns null, so anything injecting the
		// producer must handle its absence.
		if (settings.getKafkaProducer() == null) {
			return null;
		}
		return KafkaProducerFactory.producer(settings.getKafkaProducer());
	}


}
