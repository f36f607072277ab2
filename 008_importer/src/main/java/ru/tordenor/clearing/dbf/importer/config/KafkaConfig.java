/*
 * Kafka wiring for the importer. Producer settings feed a platform ProducerFactory, which backs a
 * single KafkaTemplate. That template, together with an IMDG id generator and a RequestInfo map,
 * is used by a Supplier that builds KafkaSender instances on demand. Consumers come from a
 * prototype-scoped bean, so each request for one gets a separate consumer built from the consumer
 * settings.
 */
package ru.tordenor.clearing.dbf.importer.config;

import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.Consumer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * Конфигурация Kafka
 */
@Configuration
public class KafkaConfig {

    /**
     * Метод инициализации producerFactory
     *
     * @param settings Настройки
     * @return Проинициализированный продюсер
     */
    @Bean
    public ProducerFactory<String, Object> pf(ImportDBFServiceSettings settings) {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        // The producer factory is built entirely by the platform factory from the kafkaProducer
        // section of the settings.
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }

    /**
     * Метод инициализации Kafka-клиента
     *
     * @param pf продюсер
     * @return проиниализированный клиент
     */
    @Bean("kafkaTemplate")
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) {
        return new KafkaTemplate<>(pf);
    }

    /**
     * Метод инициализации KafkaSender
     *
     * @param kafkaTemplate Клиент Kafka
     * @param imdgProvider  Провайдер IMDG
     * @return Инициализированный отправщик
     */
    @Autowired
    @Bean
    public Supplier<KafkaSender> kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider) {
        // The id generator is fetched once, when this bean is created. Every sender built by the
        // supplier then shares it.
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        // Each get() call builds a new KafkaSender. All of them share the same template, id
        // generator and IMDG provider.
        return () ->
                KafkaSender.setup()
                        .setKafkaTemplate(kafkaTemplate)
                        .idGenerator(imdgIdGenerator::nextId)
                        .imdgProvider(s -> {
                            // The IMDG map "Map_RequestInfo" is looked up each time this function
                            // runs. Its argument s is ignored, and the function returns the map's
                            // insert method as the storing operation.
                            Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                            return imdg::insert;
                        })
                        .build();
    }

    /**
     * Метод инициализации потребителя
     *
     * @param settings Настройки
     * @return проинициализированный потребитель
     */
    @Autowired
    @Scope("prototype")
    @Bean
    public Consumer<String, Object> createConsumer(ImportDBFServiceSettings settings) {
        // Prototype scope gives every injection point or getBean call its own consumer. This
        // matters because a Kafka consumer must not be shared between threads.
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }

}
