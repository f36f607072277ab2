/*
 * Creates the Kafka clients for the exporter from the kafkaConsumer and kafkaProducer sections of
 * the service settings. Outgoing messages use a chain: a producer factory backs a KafkaTemplate,
 * and the KafkaSender combines that template with IDs from the grid's ID generator and a grid map
 * of request records.
 */
package ru.tordenor.clearing.swt.exporter.config;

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
import ru.tordenor.clearing.swt.exporter.config.settings.ExportSwtServiceSettings;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig {

    /**
     * Prototype scope yields a fresh consumer on every injection or lookup; the resource warning
     * is suppressed because the returned consumer stays open for its user to close.
     */
    @SuppressWarnings("resource")
    @Scope("prototype")
    @Autowired
    @Bean
    public Consumer<String, Object> createConsumer(ExportSwtServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    @Autowired
    @Bean
    public Producer<String, Object> createProducer(ExportSwtServiceSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }

    /**
     * Separate from the producer bean above: this factory creates the producers that the
     * KafkaTemplate uses.
     */
    @Bean
    public ProducerFactory<String, Object> pf(ExportSwtServiceSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean(name = "kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<String, Object>(pf);
    }

    @Autowired
    @Bean
    public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
        // The ID generator is fetched once here; the sender calls its nextId whenever it needs an
        // ID.
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        return KafkaSender.setup()
                .setKafkaTemplate(kafkaTemplate)
                .idGenerator(imdgIdGenerator::nextId)
                .imdgProvider(s -> {
                    // The lambda ignores its argument, looks up the Map_RequestInfo map on each
                    // call and hands the sender that map's insert method.
                    Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                    return imdg::insert;
                })
                .build();

    }

}
