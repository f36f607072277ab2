/*
 * Starts the company service as a Spring Boot application, whose component scanning covers the
 * configuration classes in the sub-packages below.
 */
package ru.tordenor.clearing.company;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CompanyServiceApplication {
	public static void main(String[] args) {
		final SpringApplication app = new SpringApplication(CompanyServiceApplication.class);
		app.run(args);
	}
}
