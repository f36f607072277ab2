/*
 * Starts the Spring application for the limit exporter. If startup throws anything, it logs the
 * exception's class name and message and ends the JVM with status -1.
 */
package ru.tordenor.clearing.lim.exporter;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * Главный класс сервиса выгрузки лимитов
 */
@SpringBootApplication
public class LimExportApplication {

    public static void main(String[] args) {
        try {
            var builder = new SpringApplicationBuilder(LimExportApplication.class);
            builder.run(args);
        } catch (Throwable e) {
            LoggerFactory.getLogger(LimExportApplication.class)
                    .error("Lim-exporter start failed: {} -> {}",
                            e.getClass().getSimpleName(),
                            e.getMessage());
            // The non-zero status tells whatever launched the process that startup failed.
            System.exit(-1);
        }
    }
}
