/*
 * Turns the Kafka settings into a consumer, a producer and a KafkaTemplate. It then builds a
 * KafkaSender that sends through the template, takes ids from the IMDG id generator and is given
 * an insert into the Map_RequestInfo grid map. Because the sender needs the template and the
 * provider, it depends on both the producer settings and the IMDG configuration.
 */
package ru.tordenor.clearing.company.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.company.config.settings.CompanyServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {

    /**
     * Prototype scope creates a new consumer for each injection point, since a KafkaConsumer is
     * not thread-safe and must not be shared between threads.
     */
    @Autowired
    @Scope("prototype")
    @Bean("kafkaConsumer")
    public Consumer<String, Object> createConsumer(final CompanyServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    @Autowired
    @Bean("kafkaProducer")
    public Producer<String, Object> createProducer(final CompanyServiceSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }

    /**
     * The template gets its own producer factory, built from the same producer settings and kept
     * apart from the kafkaProducer bean above.
     */
    @Bean
    public ProducerFactory<String, Object> pf(final CompanyServiceSettings settings) {
        final KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean("kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(final ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Autowired
    @Bean
    public KafkaSender kafkaSender(final KafkaTemplate<String, Object> kafkaTemplate,
                                   final ImdgProvider imdgProvider) {
        // The id generator is fetched once, and the sender calls its nextId through this method
        // reference whenever it needs an id.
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
