/*
 * Wires the Kafka clients for the service. Consumer settings come from ClearingServiceSettings and
 * may be adjusted in the constructor before any consumer is built. Producers and a KafkaTemplate
 * use the producer settings. Two KafkaSender beans send through that template with message ids
 * from the grid's id generator; one of them also records each request in the Map_RequestInfo grid
 * map, and the other skips that step.
 */
package ru.tordenor.clearing.config;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.config.element.ClearingServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {
	private final Logger log = LoggerFactory.getLogger(getClass());

	private final KafkaConsumerSettings kafkaSettings;

	public KafkaConfig(ClearingServiceSettings settings) {
		this.kafkaSettings = settings.getKafkaConsumer();

		// Макс. интервал опроса выводим из таймаута шлюза (в секундах) плюс одна секунда
		Integer gtwTimeout = settings.getSessionStage() == null
				? null
				: settings.getSessionStage().getInspectionGatewayTimeout();
		// With a gateway timeout of 30 seconds the poll interval becomes 31000 ms; if the session
		// stage or its timeout is null, the setting is left untouched.
		if (gtwTimeout != null) {
			final int maxPollIntervalMs = gtwTimeout * 1000 + 1000;
			log.debug("setting max.poll.interval.ms {}", maxPollIntervalMs);
			kafkaSettings.setManuallyMaxPollIntervalMs(maxPollIntervalMs);
		}
	}

	/**
	 * Prototype scope gives every injection or lookup of this bean a new consumer, built from the
	 * possibly adjusted settings.
	 */
	@Scope("prototype")
	@Bean("kafkaConsumer")
	public Consumer<String, Object> createConsumer() {
		return KafkaConsumerFactory.consumer(kafkaSettings);
	}

	@Bean("kafkaConsumerGateway")
	public Supplier<Consumer<String, Object>> getwaySessionConsumer() {
		// The counter is held by the supplier, so successive calls yield groups such as
		// base-gateway-1, then base-gateway-2. With a separate group, each gateway consumer keeps
		// its own offsets.
		AtomicInteger groupId = new AtomicInteger(1);
		return () -> {
			KafkaConsumerSettings consumer = kafkaSettings;
			// Only four settings and the group id are copied into a fresh settings object, so the
			// poll interval set in the constructor does not reach gateway consumers.
			KafkaConsumerSettings gatewayConsumer = new KafkaConsumerSettings();

			gatewayConsumer.setBootstrapServers(consumer.getBootstrapServers());
			gatewayConsumer.setSessionTimeoutMs(consumer.getSessionTimeoutMs());
			gatewayConsumer.setAutoOffsetReset(consumer.getAutoOffsetReset());
			gatewayConsumer.setEnableAutoCommit(consumer.getEnableAutoCommit());
			gatewayConsumer.setGroupId(consumer.getGroupId() + "-gateway-" + groupId.getAndIncrement());

			return KafkaConsumerFactory.consumer(gatewayConsumer);
		};
	}

	@Autowired
	@Bean
	public Producer<String, Object> createProducer(ClearingServiceSettings settings) {
		// A standalone producer built from the same producer settings as the factory below,
		// separate from the KafkaTemplate.
		return KafkaProducerFactory.producer(settings.getKafkaProducer());
	}

	@Bean
	public ProducerFactory<String, Object> pf(ClearingServiceSettings settings) {
		KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
		return KafkaProducerFactory.producerFactory(kafkaSettings);
	}

	@Bean("kafkaTemplate")
	public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
		return new KafkaTemplate<>(pf);
	}

	@Autowired
	@Bean
	public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
		ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
		// The function ignores its argument, fetches Map_RequestInfo each time it is invoked, and
		// returns that map's insert as the way to store RequestInfo.
		return KafkaSender.setup().setKafkaTemplate(kafkaTemplate).idGenerator(imdgIdGenerator::nextId)
				.imdgProvider(kf -> { // Мапа запросов Map_RequestInfo
					Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
					return imdg::insert;
				})
				.build();
	}

	@Autowired
	@Bean("kafkaSenderWithoutRequestInfo")
	public KafkaSender kafkaSenderWithoutRequestInfo(KafkaTemplate<String, Object> kafkaTemplate,
			ImdgProvider imdgProvider) {
		ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
		// With saveRequestInfo(false) and no imdgProvider function, this sender writes nothing to
		// Map_RequestInfo. Because two KafkaSender beans exist, users of this one ask for it by
		// name.
		return KafkaSender.setup().setKafkaTemplate(kafkaTemplate).idGenerator(imdgIdGenerator::nextId)
				.saveRequestInfo(false)
				.build();
	}

}
