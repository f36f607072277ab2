/*
 * Starts the scheduler service as a Spring Boot application with scheduling enabled, so @Scheduled
 * methods in scanned beans run on their triggers.
 */
package ru.tordenor.clearing.scheduler;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class SchedulerServiceApplication {

  public static void main(String[] args) {
    SpringApplication springApplication = new SpringApplication(SchedulerServiceApplication.class);
    springApplication.run(args);
  }
}
