/*
 * Reads meta.json from the external config directory at startup and turns it into a MetaServer
 * bean. A missing or unreadable file, or malformed JSON, stops the context from starting.
 */
package ru.tordenor.clearing.backendapi.config;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;

import ru.tordenor.clearing.backendapi.meta.MetaServer;

@Configuration
public class MetaConfiguration {

    /**
     * Resolved against spring.config.location, so that property must name a directory for this
     * path to point at meta.json.
     */
    @Value("file:${spring.config.location}/meta.json")
    private Resource meta;

    @Bean("metaJson")
    public String metaJsonConfiguration() throws IOException {
        if (!meta.isReadable()) {
            throw new IllegalStateException("cannot read meta.json from spring.config.location");
        }
        // Files.readString decodes the file as UTF-8.
        return Files.readString(meta.getFile().toPath());
    }

    @Autowired
    @Bean
    public MetaServer metaServer(@Qualifier("metaJson") String metaJson) throws JsonProcessingException {
        ObjectMapper jsonObjectMapper = new ObjectMapper();
        // Property names match case-insensitively and unknown fields are ignored, so extra keys in
        // meta.json do not fail parsing; initAndValidate then runs before the bean is exposed.
        jsonObjectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        jsonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        MetaServer metaServer = jsonObjectMapper.readValue(metaJson, MetaServer.class);
        metaServer.initAndValidate();
        return metaServer;
    }

}
