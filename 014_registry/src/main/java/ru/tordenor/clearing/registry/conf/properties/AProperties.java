/*
 * Central settings bean for the registry service. Spring loads application.properties from the
 * directory named by spring.config.location, then binds keys under the registry-service prefix
 * onto the setters here. The command-line period comes in through the constructor instead. The
 * constructor runs before binding, so period is already set when the binder starts, while the
 * other fields stay null until their setters are called. Other components read the result through
 * the getters.
 */
package ru.tordenor.clearing.registry.conf.properties;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.registry.conf.CmdArgsParser;

/**
 * Главный конфиг - настройки из пропертей
 */
@Configuration
@ConfigurationProperties(prefix = "registry-service")
@PropertySource("file:${spring.config.location}/application.properties")
public class AProperties {

    private DBProperties dbClearing;

    private PeriodProperties period;

    @Value("${registry-service.outFolder}")
    private String outFolder;

    private ReportsStore reportsStore;

    private KafkaConsumerSettings kafkaConsumer;

    private KafkaProducerSettings kafkaProducer;


    /**
     * Constructor injection: CmdArgsParser must be a bean, and any exception thrown by
     * parsePeriodProperties propagates and aborts creation of this configuration.
     */
    public AProperties(CmdArgsParser argsParser) {
        period = argsParser.parsePeriodProperties();
        LoggerFactory.getLogger(this.getClass()).info("Period from CMD: {}", period);
    }

    public DBProperties getDbClearing() {
        return dbClearing;
    }

    public void setDbClearing(DBProperties dbClearing) {
        this.dbClearing = dbClearing;
    }

    public PeriodProperties getPeriod() {
        return period;
    }

    public void setPeriod(PeriodProperties period) {
        this.period = period;
    }

    public String getOutFolder() {
        return outFolder;
    }

    public void setOutFolder(String outFolder) {
        this.outFolder = outFolder;
    }

    public ReportsStore getReportsStore() {
        return reportsStore;
    }

    public void setReportsStore(ReportsStore reportsStore) {
        this.reportsStore = reportsStore;
    }

    public KafkaConsumerSettings getKafkaConsumer() {
        return kafkaConsumer;
    }

    public void setKafkaConsumer(KafkaConsumerSettings kafkaConsumer) {
        this.kafkaConsumer = kafkaConsumer;
    }

    public KafkaProducerSettings getKafkaProducer() {
        return kafkaProducer;
    }

    public void setKafkaProducer(KafkaProducerSettings kafkaProducer) {
        this.kafkaProducer = kafkaProducer;
    }
}
