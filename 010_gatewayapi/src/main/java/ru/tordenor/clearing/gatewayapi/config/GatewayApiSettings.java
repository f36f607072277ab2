/*
 * Holds the gateway-api properties that Spring Boot binds from application.properties in the
 * directory named by spring.config.location. They are grouped into Hazelcast client, Kafka
 * producer, Kafka consumer and inbound server sections. Configuration classes read the sections
 * through the getters: the Hazelcast params feed the IMDG provider, and the Kafka sections feed
 * the producer and consumer factories. The setters are there for the binder; a section absent from
 * the properties leaves its field null.
 */
package ru.tordenor.clearing.gatewayapi.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;

@Component
@PropertySource("file:${spring.config.location}/application.properties")
@ConfigurationProperties("gateway-api")
public class GatewayApiSettings {

    private HazelcastClientParams hazelcast;

    /**
     * KafkaConfig reads this one section for both the raw producer bean and the ProducerFactory
     * bean.
     */
    private KafkaProducerSettings kafkaProducer;

    private KafkaConsumerSettings kafkaConsumer;

    private InboundServerSettings inboundServer;

    public HazelcastClientParams getHazelcast() {
        return hazelcast;
    }

    public void setHazelcast(HazelcastClientParams hazelcast) {
        this.hazelcast = hazelcast;
    }

    public KafkaProducerSettings getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }

    public KafkaConsumerSettings getKafkaConsumer() {
        return kafkaConsumer;
    }

    public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer) {
        this.kafkaConsumer = kafkaConsumer;
    }

    public InboundServerSettings getInboundServer() {
        return inboundServer;
    }

    public void setInboundServer(InboundServerSettings inboundServer) {
        this.inboundServer = inboundServer;
    }
}
