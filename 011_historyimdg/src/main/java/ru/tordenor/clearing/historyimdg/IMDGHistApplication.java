/*
 * Starts the Spring Boot application; auto-configuration and component scanning from this package
 * pick up the grid and database configuration classes below.
 */
package ru.tordenor.clearing.historyimdg;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

@SpringBootApplication
public class IMDGHistApplication
{
    public static void main(String[] args)
    {
        // The builder is created and run directly, with command-line arguments passed through as
        // Spring property sources.
        SpringApplicationBuilder builder = new SpringApplicationBuilder(IMDGHistApplication.class);
        builder.run(args);
    }
}
