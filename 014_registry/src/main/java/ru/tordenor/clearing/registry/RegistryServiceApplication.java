/*
 * Spring Boot entry point that, once the context is up, reads the raw command-line arguments to
 * pick one mode. Report mode runs every report once through the runner, while service mode pulls
 * the service bean from the context so that it gets created. Any failure in either branch is
 * logged with its full stack trace and rethrown.
 */
package ru.tordenor.clearing.registry;

import java.util.Arrays;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import ru.tordenor.clearing.registry.service.RegisterUtilityRunner;
import ru.tordenor.clearing.registry.service.RegisterUtilityService;

@SpringBootApplication
public class RegistryServiceApplication implements CommandLineRunner {

    final Logger log = LoggerFactory.getLogger(getClass());
    private final RegisterUtilityRunner runner;

    @Autowired
    ConfigurableApplicationContext context;

    public RegistryServiceApplication(RegisterUtilityRunner runner) {
        this.runner = runner;
    }

    public static void main(String[] args) {
        SpringApplication.run(RegistryServiceApplication.class, args);
    }

    @Override
    public void run(String... args) throws InterruptedException {
        log.info("{} start with CMD: \"{}\"", getClass().getSimpleName(), Arrays.toString(args));
        log.info("Available CMD option: --report or --service");
        // Service mode is the default, so starting with no arguments behaves like passing
        // --service.
        boolean asService = true;

        // The flags are scanned in order and the last one wins, so "--report --service" ends in
        // service mode, while "--service --report" ends in report mode.
        for (String arg : args) {
            if ("--service".equalsIgnoreCase(arg)) {
                asService = true;
            }
            if ("--report".equalsIgnoreCase(arg)) {
                asService = false;
            }
        }
        try {
            if (!asService) {
                log.info("Запуск всех отчётов.");
                runner.process();

            } else {
                log.info("Запуск в режиме ожидания команд, как сервис.");
                // BeanConfig declares this bean @Lazy, so this lookup is what makes Spring build
                // it.
                RegisterUtilityService bean = context.getBean(RegisterUtilityService.class);
            }
        } catch (Throwable e) {
            log.error("{}", ExceptionUtils.getStackTrace(e));
            // Rethrowing after logging lets Spring Boot see the failure and abort startup.
            throw e;
        }
    }
}
