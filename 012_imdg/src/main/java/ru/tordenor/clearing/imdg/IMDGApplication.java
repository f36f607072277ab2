/*
 * Starts the Spring application, where the Spring Boot annotation turns on auto-configuration and
 * component scanning from this package.
 */
package ru.tordenor.clearing.imdg;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class IMDGApplication {
  public static void main(String[] args) {
    var builder = new SpringApplicationBuilder(IMDGApplication.class);
    builder.run(args);
  }
}
