/*
 * Turns on binding of configuration-properties classes and scans the whole importer package for
 * components. Its constructor keeps the bound settings and the application context in fields.
 */
package ru.tordenor.clearing.trade.importer.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

import ru.tordenor.clearing.trade.importer.config.settings.ImportTradeServiceSettings;

@Configuration
@EnableConfigurationProperties
@ComponentScan(basePackages = "ru.tordenor.clearing.trade.importer")
public class TradeImporterConfig {

    private final ImportTradeServiceSettings settings;
    private final ApplicationContext context;

    public TradeImporterConfig(ImportTradeServiceSettings settings, ApplicationContext context) {
        this.settings = settings;
        this.context = context;
    }
}
