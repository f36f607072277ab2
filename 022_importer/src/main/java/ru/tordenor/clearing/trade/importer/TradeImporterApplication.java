/*
 * Starts the trade importer as a Spring Boot application built from this class, so the
 * configuration classes and services under its package are loaded.
 */
package ru.tordenor.clearing.trade.importer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TradeImporterApplication {
    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(TradeImporterApplication.class);
        app.run(args);
    }
}
