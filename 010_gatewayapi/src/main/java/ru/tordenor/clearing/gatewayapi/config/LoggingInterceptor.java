/*
 * Logs each outgoing RestTemplate request's URI, method, headers and body at info level, then
 * hands the unchanged request and body to the next step of the execution chain.
 */
package ru.tordenor.clearing.gatewayapi.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class LoggingInterceptor implements ClientHttpRequestInterceptor {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

        log.info("Request URI: {}, Request method: {} , Request headers: {}",
                request.getURI(), request.getMethod(), request.getHeaders());

        // The body bytes are decoded as UTF-8 whatever charset the request headers declare.
        log.info("Request body: " + new String(body, StandardCharsets.UTF_8));

        return execution.execute(request, body);
    }
}
