/*
 * Holds the service's settings, which Spring Boot binds from properties under the clearing-service
 * prefix, with an extra property source read from application.properties in the directory named by
 * spring.config.location. Each getter and setter pair exposes one nested group: Hazelcast client,
 * Kafka consumer, Kafka producer, session stage and trade settings.
 */
package ru.tordenor.clearing.config.element;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource(value = "file:${spring.config.location}/application.properties")
@ConfigurationProperties(prefix = "clearing-service")
public class ClearingServiceSettings {


	private HazelcastClientParams hazelcast;
	private KafkaConsumerSettings kafkaConsumer;
	private KafkaProducerSettings kafkaProducer;
	private SessionStageSettings sessionStage;
	/**
	 * Only trade starts with an instance, so its default valuation of false can be read even when
	 * no trade property is set; the other groups stay null unless binding supplies them.
	 */
	private TradeSettings trade = new TradeSettings();


	public HazelcastClientParams getHazelcast() {
		return hazelcast;
	}
	public void setHazelcast(HazelcastClientParams hazelcast) {
		this.hazelcast = hazelcast;
	}
	public KafkaConsumerSettings getKafkaConsumer() {
		return kafkaConsumer;
	}
	public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer) {
		this.kafkaConsumer = kafkaConsumer;
	}
	public KafkaProducerSettings getKafkaProducer() {
		return kafkaProducer;
	}
	public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
		this.kafkaProducer = kafkaProducer;
	}
	public SessionStageSettings getSessionStage() {
		return sessionStage;
	}
	public void setSessionStage(SessionStageSettings sessionStage) {
		this.sessionStage = sessionStage;
	}
	public TradeSettings getTrade() {
		return trade;
	}
	public void setTrade(TradeSettings trade) {
		this.trade = trade;
	}
}
