/*
 * Holds the converter settings that Spring binds from the application.properties file in the
 * directory named by spring.config.location, using keys that begin with "clearing-converter".
 */
package ru.tordenor.clearing.converter.configuration.settings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Component
@PropertySource(value = "file:${spring.config.location}/application.properties")
@ConfigurationProperties(prefix = "clearing-converter")
public class ApplicationSettings {

    private Store store;

    /**
     * Bound from "clearing-converter.encoding-source" (or "encodingSource") through relaxed
     * binding, and left null when the key is absent.
     */
    private String encodingSource;

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public String getEncodingSource() {
        return encodingSource;
    }

    public void setEncodingSource(String encodingSource) {
        this.encodingSource = encodingSource;
    }
}
