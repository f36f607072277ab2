/*
 * Enables @ConfigurationProperties binding and scans the whole importer package, which is how
 * ImportExtDBServiceSettings and the other configuration classes under it become beans.
 */
package ru.tordenor.clearing.extdb.importer.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.extdb.importer.config.settings.ImportExtDBServiceSettings;

@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = {"ru.tordenor.clearing.extdb.importer"})
public class ExtDBImporterConfig {

    private final ImportExtDBServiceSettings settings;
    private final ApplicationContext context;

    // Constructor injection makes this configuration depend on the bound settings bean and the
    // context, so both exist before it is created.
    public ExtDBImporterConfig(ImportExtDBServiceSettings settings, ApplicationContext context) {
        this.settings = settings;
        this.context = context;
    }

}
