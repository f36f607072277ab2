/*
 * Creates Kafka clients from GatewayApiSettings: a new consumer per injection, one raw producer
 * bean, and a ProducerFactory that backs a KafkaTemplate. The template feeds KafkaSender, which
 * also takes id generation and a request-recording function from the IMDG provider. Building the
 * sender therefore needs both the Kafka settings and the provider in place.
 */
package ru.tordenor.clearing.gatewayapi.config;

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
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

@Configuration
public class KafkaConfig {

    @Autowired
    @Scope(SCOPE_PROTOTYPE)
    @Bean
    public Consumer<String, Object> createConsumer(GatewayApiSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    @Autowired
    @Bean
    public Producer<String, Object> createProducer(GatewayApiSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }

    @Bean
    public ProducerFactory<String, Object> pf(GatewayApiSettings settings) {
        // Reads the same producer section as createProducer, so both producer paths are configured
        // alike.
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Autowired
    @Bean
    public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
        // Fetched once when the bean is built; the method reference then calls nextId on this
        // generator for each id KafkaSender asks for.
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        return KafkaSender.setup()
                .setKafkaTemplate(kafkaTemplate)
                .idGenerator(imdgIdGenerator::nextId)
                .imdgProvider(s -> {
                    Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                    return imdg::insert;
                })
                .build();
    }
}
