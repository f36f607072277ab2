/*
 * Supplies the backend's Kafka beans, switched by the kafkaDisabled profile. Without that profile,
 * the real producer, consumer and KafkaSender come from the platform factories; with it, in-memory
 * MockProducer and MockConsumer beans replace them. The ProducerFactory and KafkaTemplate beans
 * carry no profile and are created in either case.
 */
package ru.tordenor.clearing.backendapi.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.MockConsumer;
import org.apache.kafka.clients.consumer.OffsetResetStrategy;
import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.backendapi.config.element.BackendApiSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {



    @Profile("!kafkaDisabled")
    @Autowired
    @Bean
    public Producer<String, Object> createProducer(BackendApiSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());

    }

    @Bean
    public ProducerFactory<String, Object> pf(BackendApiSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean
    public KafkaTemplate<String, Object> kafkaTemplateS(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Profile("!kafkaDisabled")
    @Autowired
    @Bean
    public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate,
                                   ImdgProvider imdgProvider) {
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();

        // Request info is not saved, and message ids are drawn from the grid's id generator rather
        // than generated locally.
        return KafkaSender.<String, Object>setup()
                .saveRequestInfo(false)
                .setKafkaTemplate(kafkaTemplate)
                .idGenerator(imdgIdGenerator::nextId)
                .build();
    }

    @Profile("kafkaDisabled")
    @Bean
    public MockProducer<String, Object> createMockProducer() {

        // Auto-completes every send. A null key serializes to an empty byte array and any other
        // key is cast to String, while values are serialized with toString() in the platform
        // default charset.
        return new MockProducer<>(true, (topic, value) -> {
            String data = (String) value;
            return data != null ? data.getBytes() : new byte[0];
        },
                (topic, data) -> data.toString().getBytes());
    }

    /**
     * Prototype scope gives each injection point or lookup its own Consumer, since Kafka consumers
     * are not meant to be shared between threads.
     */
    @Profile("!kafkaDisabled")
    @Autowired
    @Scope("prototype")
    @Bean
    public Consumer<String, Object> createConsumer(BackendApiSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    @Profile("kafkaDisabled")
    @Bean
    public Consumer<String, Object> createConsumerMock() {
        // With the NONE reset strategy, polling a partition that has no committed or explicitly
        // set offset throws instead of resetting.
        return new MockConsumer<>(OffsetResetStrategy.NONE);
    }



}
