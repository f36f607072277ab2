/*
 * Wires Kafka for the importer. The producer factory built from the producer settings feeds one
 * shared KafkaTemplate, and that template backs a supplier that hands out KafkaSender instances.
 * Each sender takes message ids from the IMDG id generator and stores request info through the
 * "Map_RequestInfo" IMDG map. Consumers are created separately from the consumer settings.
 */
package ru.tordenor.clearing.swt.importer.config;

import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.Consumer;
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
import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {

    @Bean
    public ProducerFactory<String, Object> pf(ImportSWTServiceSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }


    @Bean("kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Bean
    @Autowired
    public Supplier<KafkaSender> kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
        // The id generator is fetched once, when this bean is made, and is shared by every sender
        // the supplier builds.
        final ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        // Each get() on the supplier builds a new sender. The map is looked up inside the callback
        // whenever the sender invokes it, and its insert method is what the sender receives.
        return () -> KafkaSender.setup().setKafkaTemplate(kafkaTemplate).idGenerator(imdgIdGenerator::nextId).imdgProvider(s -> {
            Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
            return imdg::insert;
        }).build();
    }


    @Bean
    @Autowired
    @Scope("prototype")
    public Consumer<String, Object> createConsumer(ImportSWTServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

}
