/*
 * Defines two beans: the report output directory, checked or created at startup, and the lazily
 * built command service. The service factory returns null when either Kafka client is absent,
 * because KafkaConfig yields null clients when bootstrap servers are not set. In that case no
 * service exists, and service mode has nothing to run. Missing runner or properties beans are
 * treated as hard errors instead.
 */
package ru.tordenor.clearing.registry.conf;

import java.io.File;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.exceptions.ConfigurationException;
import ru.tordenor.clearing.registry.service.RegisterUtilityRunner;
import ru.tordenor.clearing.registry.service.RegisterUtilityService;

@Configuration
public class BeanConfig {

    Logger log = LoggerFactory.getLogger(getClass());

    @Bean("outFolder")
    public File outFolder(AProperties properties) {
        File outFolder = new File(properties.getOutFolder());
        // An existing regular file at the configured path is rejected, because reports need a
        // directory there.
        if (outFolder.exists() && !outFolder.isDirectory()) {
            throw new ConfigurationException("Путь %s не является директорией".formatted(properties.getOutFolder()));
        }
        if (!outFolder.exists()) {
            // mkdirs also creates any missing parent directories, and a false result means the
            // directory could not be made.
            boolean mkdirs = outFolder.mkdirs();
            if (!mkdirs) {
                throw new ConfigurationException("Не удалось создать директорию для отчетов");
            }
        }
        return outFolder;
    }

    @Autowired(required = false)
    @Lazy
    @Bean
    public RegisterUtilityService RegisterUtilityService(
            RegisterUtilityRunner runner,
            AProperties properties,
            CmdArgsParser cmdArgsParser,
            Consumer<String, Object> kafkaQueue,
            Producer<String, Object> kafkaResponseQueue
    ) {
        // A null Kafka client is a supported setup, so it is logged and skipped instead of failing
        // startup.
        if (kafkaQueue == null) {
            log.info("KafkaQueue was not configured.");
            return null;
        }
        if (kafkaResponseQueue == null) {
            log.info("kafkaResponseQueue was not configured.");
            return null;
        }

        // Unlike the Kafka clients, the runner and properties are mandatory, so their absence
        // stops the context.
        if (runner == null) {
            throw new IllegalStateException("Required bean RegisterUtilityRunner");
        }
        if (properties == null) {
            throw new IllegalStateException("Required bean AProperties");
        }
        RegisterUtilityService service = new RegisterUtilityService(runner, properties, cmdArgsParser, kafkaQueue, kafkaResponseQueue);
        return service;
    }

}
