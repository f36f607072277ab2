/*
 * Root settings bean: Spring Boot binds every property under the import-swt-service prefix into
 * six nested objects through their setters, so the field names form the property paths, for
 * example import-swt-service.common.threads-count by relaxed binding. The nested Hazelcast and
 * Kafka sections use platform setting types, while Common, Store and Cron are the local holders.
 */
package ru.tordenor.clearing.swt.importer.config.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("import-swt-service")
public class ImportSWTServiceSettings {
	private HazelcastClientParams hazelcast;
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
		return this.common;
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
