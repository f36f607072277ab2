/*
 * Boots the importer as a Spring Boot application, with its configuration and component scan
 * supplied by the configuration classes below.
 */
package ru.tordenor.clearing.swt.importer;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class SWTImporterApplication {
    public SWTImporterApplication() {
    }

    public static void main(String[] args) {
        try {
            SpringApplicationBuilder builder = new SpringApplicationBuilder(SWTImporterApplication.class);
            builder.run(args);
        } catch (Exception e) {
            // Only the exception class and message are logged, not the stack trace, and exiting
            // with -1 ends the process with a non-zero status when startup fails.
            LoggerFactory.getLogger(SWTImporterApplication.class).error("SWT-Loader start failed: {} -> {}", e.getClass().getSimpleName(), e.getMessage());
            System.exit(-1);
        }

    }

}
