package ru.tordenor.clearing.lim.exporter.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.lim.exporter.config.settings.ExportLimServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * Creates the Kafka client beans from ExportLimServiceSettings: a prototype consumer, a standalone
 * producer, and a producer factory that feeds a KafkaTemplate. The KafkaSender combines that
 * template with the IMDG id generator and the request-info map, so this configuration depends on
 * the imdgProvider bean from ImdgConfig.
 */
@Configuration
public class KafkaConfig {

    /**
     * Prototype scope gives each injection or lookup its own consumer, since a Kafka consumer is
     * not meant to be shared between threads.
     */
    @Autowired
    @Scope("prototype")
    @Bean
    public Consumer<String, Object> createConsumer(ExportLimServiceSettings settings) {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

    /**
     * This producer is a singleton built straight from the producer settings. It is separate from
     * the producers the template obtains through pf.
     */
    @Autowired
    @Bean
    public Producer<String, Object> createProducer(ExportLimServiceSettings settings) {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }

    /**
     * The KafkaTemplate draws its producers from this factory, which reads the same producer
     * settings as createProducer.
     */
    @Bean
    public ProducerFactory<String, Object> pf(ExportLimServiceSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    @Bean("kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {

        return new KafkaTemplate<>(pf);
    }

    @Autowired
    @Bean
    public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate,
                                   ImdgProvider imdgProvider) {
        // The id generator is fetched once, when the bean is built, and its nextId is passed to
        // the sender as a method reference.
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
