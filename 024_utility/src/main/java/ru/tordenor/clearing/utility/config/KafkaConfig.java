/*
 * Builds the Kafka beans from UtilityServiceSettings. The consumer and producer go to the
 * QueueConsumer-based services through their constructors. A producer factory feeds the
 * KafkaTemplate, and the KafkaSender wraps that template with ids from the IMDG generator and a
 * store for sent requests.
 */
package ru.tordenor.clearing.utility.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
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
import ru.tordenor.clearing.utility.config.settings.UtilityServiceSettings;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {

    /**
     * Prototype scope gives every injection point its own Consumer, so KeyRateService and
     * NotificationService each poll with a separate instance.
     */
    @Autowired
    @Bean
    @Scope("prototype")
    public Consumer<String, Object> createConsumer(UtilityServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    /**
     * Singleton scope, so one Producer instance is shared by every service that injects it.
     */
    @Autowired
    @Bean
    public Producer<String, Object> createProducer(UtilityServiceSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }


    @Bean
    public ProducerFactory<String, Object> pf(UtilityServiceSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean("kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Autowired
    @Bean
    public KafkaSender kafkaSender(@Qualifier("kafkaTemplate") KafkaTemplate<String, Object> kafkaTemplate,
                                   ImdgProvider imdgProvider) {
        // The generator is fetched once, and each message id then comes from its nextId.
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        return KafkaSender
                .setup()
                .setKafkaTemplate(kafkaTemplate)
                .idGenerator(imdgIdGenerator::nextId)
                .imdgProvider(topic -> {
                    Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                    return imdg::insert;
                })
                .build();
    }
}
