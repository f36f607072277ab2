/*
 * Starts the Spring Boot application; its annotation turns on component scanning of this package
 * and its subpackages, which picks up the config and service beans below.
 */
package ru.tordenor.clearing.utility;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class UtilityServiceApplication {

    public static void main(String[] args) {
        SpringApplication springApplication = new SpringApplication(UtilityServiceApplication.class);
        springApplication.run(args);
    }

}
