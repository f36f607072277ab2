/*
 * Starts a Spring Boot context with Kafka auto-configuration excluded, so Kafka beans come from
 * KafkaConfig instead. Once the context is ready, Spring calls run, which performs one
 * ProcessorService pass and ends the JVM with code 0. A failure during startup is logged and ends
 * the process with code 1.
 */
package ru.tordenor.clearing.tester;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;

import ru.tordenor.clearing.tester.service.ProcessorService;

@Slf4j
@RequiredArgsConstructor
@SpringBootApplication(exclude = KafkaAutoConfiguration.class)
public class Application implements CommandLineRunner {

    private final ProcessorService service;

    public static void main(String[] args) {

            try {
                SpringApplication.run(Application.class, args);
            }
            catch (Exception e) {
                // Only the exception's class name and message are logged, not its stack trace, so
                // the cause chain is lost here.
                log.error("Application start failed: {} -> {}", e.getClass().getSimpleName(), e.getMessage());
                System.exit(1);
            }
    }

    @Override
    public void run(String... args) throws Exception {
        service.process();
        // Принудительное завершение программы после обработки
        System.exit(0);
    }

}
