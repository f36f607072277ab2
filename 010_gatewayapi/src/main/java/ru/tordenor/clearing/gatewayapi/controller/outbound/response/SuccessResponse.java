/*
 * Jackson maps the gateway's id and message keys onto the two fields, and toString joins them into
 * one line.
 */
package ru.tordenor.clearing.gatewayapi.controller.outbound.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * The success body of the exchange's gateway; only logged.
 */
public class SuccessResponse {
    /**
     * The id of the outbound request being acknowledged; the test's stub gateway echoes it from
     * the request body.
     */
    @JsonProperty("id")
    private UUID id;

    @JsonProperty("message")
    private String message;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SuccessResponse{id=" + id + ", message='" + message + "'}";
    }
}
