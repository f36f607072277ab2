/*
 * Marks a Spring configuration that enables configuration-properties binding and scans the whole
 * exporter package for components.
 */
package ru.tordenor.clearing.dbf.exporter.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = {"ru.tordenor.clearing.dbf.exporter"})
public class DBFExporterConfig
{

}
