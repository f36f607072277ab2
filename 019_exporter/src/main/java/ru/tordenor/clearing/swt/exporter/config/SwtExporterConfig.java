/*
 * Turns on binding of @ConfigurationProperties classes and scans every component under the
 * exporter's root package, these config classes included.
 */
package ru.tordenor.clearing.swt.exporter.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = "ru.tordenor.clearing.swt.exporter")
public class SwtExporterConfig {
}
