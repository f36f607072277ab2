/*
 * Binds properties under the import-dbf-service prefix into a Spring component that groups the
 * service's nested settings: Hazelcast client parameters, Kafka producer and consumer settings,
 * and the Common, Store and Cron beans. The properties come from application.properties in the
 * directory given by spring.config.location. That placeholder must resolve and the file must
 * exist, because ignoreResourceNotFound is not set. Spring Boot relaxed binding fills each nested
 * object through its setter, so a section missing from the file leaves its field null.
 */
package ru.tordenor.clearing.dbf.importer.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

/**
 * Переменные конфигурации сервиса
 */
@SuppressWarnings({ "unused", "SpringFacetCodeInspection" })
@Component
@PropertySource(value="file:${spring.config.location}/application.properties")
@ConfigurationProperties("import-dbf-service")
public class ImportDBFServiceSettings {

	private HazelcastClientParams hazelcast;

	// Bound from import-dbf-service.kafka-producer; relaxed binding maps the dashed key to this
	// camel-case field.
	private KafkaProducerSettings kafkaProducer;

	private KafkaConsumerSettings kafkaConsumer;

	private Common common;

	private Store store;

	private Cron cron;


	public HazelcastClientParams getHazelcast() {
		return hazelcast;
	}

	public void setHazelcast(HazelcastClientParams hazelcast) {
		this.hazelcast = hazelcast;
	}

	public KafkaProducerSettings getKafkaProducer() {
		return kafkaProducer;
	}

	public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
		this.kafkaProducer = kafkaProducer;
	}

	public KafkaConsumerSettings getKafkaConsumer() {
		return kafkaConsumer;
	}

	public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer) {
		this.kafkaConsumer = kafkaConsumer;
	}

	public Common getCommon() {
		return common;
	}

	public void setCommon(Common common) {
		this.common = common;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public Cron getCron() {
		return cron;
	}

	public void setCron(Cron cron) {
		this.cron = cron;
	}
}
