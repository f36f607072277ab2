/*
 * Starts the clearing service as a Spring Boot application, which scans this package and its
 * subpackages for configuration.
 */
package ru.tordenor.clearing;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ClearingServiceApplication {
	public static void main(String[] args) {
		SpringApplication app = new SpringApplication(ClearingServiceApplication.class);
		app.run(args);
	}
}
