/*
 * Boots the exporter's Spring context from this class; any Throwable thrown while starting is
 * logged and ends the process.
 */
package ru.tordenor.clearing.swt.exporter;

import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class SwtExportApplication {

    public static void main(String[] args) {
        try {
            SpringApplicationBuilder builder = new SpringApplicationBuilder(SwtExportApplication.class);
            builder.run(args);
        } catch (Throwable e) {
            LoggerFactory.getLogger(SwtExportApplication.class)
                    .error("Swt-exporter start failed: {} -> {}"
                            , e.getClass().getSimpleName(), e.getMessage());
            // The nonzero status reports the failed start to whatever launched the JVM; only the
            // class name and message are logged, not the stack trace.
            System.exit(-1);
        }
    }
}
