/*
 * Sets up Kafka clients from the service settings: consumers, a raw producer and a template-based
 * sender. The producer factory feeds the KafkaTemplate. KafkaSender then combines that template
 * with the data grid provider, whose id generator supplies the sender's ids and whose RequestInfo
 * map receives inserts.
 */
package ru.tordenor.clearing.reports.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.reports.config.settings.ReportsServiceSettings;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {

    /**
     * Prototype scope hands each injection point a separate consumer, because a Kafka consumer
     * must not be shared between threads.
     */
    @Autowired
    @Scope("prototype")
    @Bean
    public Consumer<String, Object> createConsumer(ReportsServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    /**
     * This raw producer is a separate singleton built from the same producer settings. The
     * template below does not use it and gets its own factory from the settings instead.
     */
    @Autowired
    @Bean
    public Producer<String, Object> createProducer(ReportsServiceSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }

    /**
     * Продюсер для кафка сообщений
     */
    @Bean
    public ProducerFactory<String, Object> pf(ReportsServiceSettings settings) {
        final KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Autowired
    @Bean
    public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
        final ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();

        return KafkaSender.setup()
            .setKafkaTemplate(kafkaTemplate)
            .idGenerator(imdgIdGenerator::nextId)
            .imdgProvider(s -> {
                final Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                return imdg::insert;
            })
            .build();
    }
}
