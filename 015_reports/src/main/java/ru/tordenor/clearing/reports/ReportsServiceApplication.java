/*
 * Starts the reports microservice as a Spring Boot application and turns any startup failure into
 * a logged error and a process exit.
 */
package ru.tordenor.clearing.reports;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class ReportsServiceApplication {

  /**
   * Основная функция запуска микросервиса.
   *
   * @param args аргументы запуска
   */
  public static void main(String[] args) {
    try {
      SpringApplicationBuilder builder = new SpringApplicationBuilder(ReportsServiceApplication.class);
      builder.run(args);
      LoggerFactory.getLogger(ReportsServiceApplication.class);
    }
    catch (Throwable e) {
      // The stack trace goes in as a plain string argument, so the full trace is logged as text
      // alongside the exception's simple class name.
      LoggerFactory.getLogger(ReportsServiceApplication.class).error("Report-service start failed: {} -> {}", e.getClass().getSimpleName(), ExceptionUtils.getStackTrace(e));
      // A code of -1 marks a failed start for whatever launched the process.
      System.exit(-1);
    }
  }

}
