/*
 * Holds four integer pool settings bound from dev.properties on the classpath under the
 * registry-service.dev prefix; Spring calls the setters during binding and consumers read the
 * getters.
 */
package ru.tordenor.clearing.registry.conf.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Развесовочные настройки (PoolSize для БД).
 * Файл настроек "dev.properties" берется из classpath.
 */
@Configuration
@ConfigurationProperties(prefix = "registry-service.dev")
@PropertySource("classpath:dev.properties")
public class DevProperties {
    /**
     * Each int stays 0 when its key is absent from the file, and a non-numeric value fails binding
     * at startup. Values are stored as given, with nothing here relating min, initial and max to
     * each other.
     */
    private int c3p0MinPoolSize;
    private int c3p0MaxPoolSize;
    private int c3p0InitialPoolSize;
    private int c3p0AcquireIncrement;

    public int getC3p0MinPoolSize() {
        return c3p0MinPoolSize;
    }

    public void setC3p0MinPoolSize(int c3p0MinPoolSize) {
        this.c3p0MinPoolSize = c3p0MinPoolSize;
    }

    public int getC3p0MaxPoolSize() {
        return c3p0MaxPoolSize;
    }

    public void setC3p0MaxPoolSize(int c3p0MaxPoolSize) {
        this.c3p0MaxPoolSize = c3p0MaxPoolSize;
    }

    public int getC3p0InitialPoolSize() {
        return c3p0InitialPoolSize;
    }

    public void setC3p0InitialPoolSize(int c3p0InitialPoolSize) {
        this.c3p0InitialPoolSize = c3p0InitialPoolSize;
    }

    public int getC3p0AcquireIncrement() {
        return c3p0AcquireIncrement;
    }

    public void setC3p0AcquireIncrement(int c3p0AcquireIncrement) {
        this.c3p0AcquireIncrement = c3p0AcquireIncrement;
    }
}
