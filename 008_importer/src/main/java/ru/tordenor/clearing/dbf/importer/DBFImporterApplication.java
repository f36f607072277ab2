/*
 * Starts the importer's Spring Boot context from this class. If startup throws, it logs the
 * exception's simple class name and message and ends the process with a non-zero exit status.
 */
package ru.tordenor.clearing.dbf.importer;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * Главный класс приложения
 */
@SpringBootApplication
public class DBFImporterApplication {

    /**
     * Метод начала работы приложения
     *
     * @param args Аргументы
     */
    public static void main(String[] args) {
        try {
            SpringApplicationBuilder builder = new SpringApplicationBuilder(DBFImporterApplication.class);
            builder.run(args);
        } catch (Exception e) {
            LoggerFactory.getLogger(DBFImporterApplication.class)
                    .error("DBF-Loader start failed: {} -> {}", e.getClass().getSimpleName(), e.getMessage());
            // Status -1 lets whatever launched the process see the failed start. The logger
            // receives only strings, so no stack trace is written.
            System.exit(-1);
        }
    }

}
