/*
 * Builds the Kafka side of the importer from the settings. It provides a consumer for each
 * injection point, one producer factory with its template, and a supplier of KafkaSender objects.
 * Those senders combine the template with ids and RequestInfo storage taken from the ImdgProvider.
 */
package ru.tordenor.clearing.trade.importer.config;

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
import ru.tordenor.clearing.trade.importer.config.settings.ImportTradeServiceSettings;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {

    @Autowired
    @Scope("prototype")
    @Bean
    public Consumer<String, Object> createConsumer(ImportTradeServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    @Bean
    public ProducerFactory<String, Object> pf(ImportTradeServiceSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean(value = "kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    @Autowired
    @Bean
    public Supplier<KafkaSender> kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
        // The id generator is looked up once, when the bean is created, and every sender the
        // supplier builds shares it.
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        // Each get() builds a new KafkaSender, but all of them share the same KafkaTemplate.
        return () -> KafkaSender.setup()
                .setKafkaTemplate(kafkaTemplate)
                .idGenerator(imdgIdGenerator::nextId)
                .imdgProvider(s -> {
                    Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                    return imdg::insert;
                })
                .build();
    }
}
