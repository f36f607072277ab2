/*
 * Builds the RestTemplate bean named rest-template from Spring Boot's builder. It has a 10-second
 * connect timeout and a 40-second read timeout, logs requests through LoggingInterceptor, and
 * delegates error handling to RestTemplateErrorHandler.
 */
package ru.tordenor.clearing.gatewayapi.config;

import java.time.Duration;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    private final RestTemplateBuilder builder;

    @Autowired
    public RestTemplateConfig(RestTemplateBuilder builder) {
        this.builder = builder;
    }

    @Bean("rest-template")
    public RestTemplate restTemplate(RestTemplateErrorHandler restTemplateErrorHandler) {

        RestTemplate restTemplate = builder
                .setConnectTimeout(Duration.ofMillis(10000))
                .setReadTimeout(Duration.ofMillis(40000))
                .build();

        // setInterceptors replaces the interceptor list instead of appending to it, so any
        // interceptors the builder supplied are dropped.
        restTemplate.setInterceptors(Collections.singletonList(new LoggingInterceptor()));
        // Set after build(), so this handler takes the place of any error handler the builder
        // applied.
        restTemplate.setErrorHandler(restTemplateErrorHandler);
        return restTemplate;
    }
}
