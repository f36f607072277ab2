/*
 * Builds the Kafka sending chain: a producer factory from the producer settings, a KafkaTemplate
 * over it, and a supplier that builds a new KafkaSender on each call. Each sender uses that
 * template, draws ids from the IMDG id generator, and records request info by inserting into the
 * "Map_RequestInfo" map. When producer settings are missing, both the factory and the template
 * beans are null, and the null template is passed into every sender.
 */
package ru.tordenor.clearing.dbf.exporter.config;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.dbf.exporter.config.settings.ExportDBFServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaSenderConfig {

	Logger log = LoggerFactory.getLogger(getClass());

	private final ImdgProvider imdgProvider;

	@Autowired
	public KafkaSenderConfig(ImdgProvider imdgProvider) {
		this.imdgProvider = imdgProvider;
	}

	/**
	 * Фабрика для KafkaTemplate
	 */
	@Bean
	public ProducerFactory<String, Object> pf(ExportDBFServiceSettings settings) {
		if (settings.getKafkaProducer() == null) {
			return null;
		}
		KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
		return KafkaProducerFactory.producerFactory(kafkaSettings);
	}

	/**
	 * KafkaTemplate для отправки сообщений в очередь
	 */
	@Bean("kafkaTemplate")
	public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
		if (pf == null) {
			return null;
		}
		return new KafkaTemplate<>(pf);
	}

	/**
	 * Билдер для отправщика сообщений в kafka.
	 * Бин бинов :) - настраивает KafkaSender
	 * @return супплаер KafkaSender'а
	 */
	@Bean
	public Supplier<KafkaSender> kafkaSenderSupplier(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
		// The id generator is fetched once here and shared by every sender the supplier builds.
		final ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
		return () -> KafkaSender.setup()
				.setKafkaTemplate(kafkaTemplate)
				.idGenerator(imdgIdGenerator::nextId)
				.imdgProvider(s -> {
					// The map is looked up whenever this function is invoked; its argument s is
					// not used.
					Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
					return imdg::insert;
				})
				.build();
	}
}
