/*
 * Wires Kafka messaging for the service from the consumer and producer sections of
 * AccountServiceSettings. Producer settings feed a ProducerFactory, which backs a KafkaTemplate.
 * The KafkaSender bean wraps that template together with an IMDG id generator and a writer into
 * the Map_RequestInfo map. A raw Producer is also built from the same producer settings,
 * separately from that factory.
 */
package ru.tordenor.clearing.account.config;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

import ru.tordenor.clearing.account.config.settings.AccountServiceSettings;
import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Configuration
public class KafkaConfig
{    
    /**
     * Prototype scope creates a new consumer for every injection point, since a Kafka consumer
     * must not be shared between threads.
     */
    @Autowired
    @Scope( "prototype" )
    @Bean
    public Consumer<String, Object> createConsumer(AccountServiceSettings settings)
    {
        return KafkaConsumerFactory.consumer(settings.getKafkaConsumer());
    }
    
    @Autowired
    @Bean
    public Producer<String, Object> createProducer(AccountServiceSettings settings)
    {
        return KafkaProducerFactory.producer(settings.getKafkaProducer());
    }
    
    @Bean
    public ProducerFactory<String, Object> pf(AccountServiceSettings settings)
    {
        KafkaProducerSettings kafkaSettings = settings.getKafkaProducer();
        return KafkaProducerFactory.producerFactory(kafkaSettings);
    }
    
    @Bean    
    public KafkaTemplate<String, Object> kafkaTemplate(ProducerFactory<String, Object> pf) 
    {        
        return new KafkaTemplate<>(pf);    
    }   
    
    @Autowired
    @Bean
    public KafkaSender kafkaSender(KafkaTemplate<String, Object> kafkaTemplate, ImdgProvider imdgProvider)
    {
        ImdgId imdgIdGenerator = imdgProvider.getImdgIdGenerator();
        
        // Each message takes its id from the IMDG id generator. The function given to imdgProvider
        // ignores its argument and returns the insert method of Map_RequestInfo, looking the map
        // up again on every call.
        return KafkaSender.setup()
                .setKafkaTemplate(kafkaTemplate)
                .idGenerator(imdgIdGenerator::nextId)
                .imdgProvider(s ->
                {
                    Imdg<RequestInfo> imdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);
                    return imdg::insert;
                })
                .build();
    }
}
