package ru.tordenor.clearing.gatewayapi.controller.outbound.response;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithId;

/**
 * The error body of the exchange's gateway: the id of the refused request and why; other fields
 * (such as "error") are kept in unknownProperties.
 */
public class ErrorResponse implements WithId {
    @JsonProperty("id")
    private UUID id;

    @JsonProperty("message")
    private String message;

    private final Map<String, Object> unknownProperties = new LinkedHashMap<>();

    @Override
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

    @JsonAnyGetter
    public Map<String, Object> getUnknownProperties() {
        return unknownProperties;
    }

    @JsonAnySetter
    public void setUnknownProperty(String name, Object value) {
        unknownProperties.put(name, value);
    }
}
