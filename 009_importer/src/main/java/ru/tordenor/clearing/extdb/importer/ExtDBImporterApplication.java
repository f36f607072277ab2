/*
 * Boots the importer: main builds a SpringApplication from this annotated class and runs it with
 * the command-line arguments.
 */
package ru.tordenor.clearing.extdb.importer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExtDBImporterApplication {

	public static void main(String[] args) {
		SpringApplication app = new SpringApplication(ExtDBImporterApplication.class);

		app.run(args);
	}

}
