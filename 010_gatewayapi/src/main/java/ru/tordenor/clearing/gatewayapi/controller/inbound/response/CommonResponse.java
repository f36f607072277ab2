/*
 * Body written back to the exchange gateway after an inbound REST call. The jobs test expects it
 * to echo the request's id and datetime, and to carry code 0 on success. The datetime is written
 * through InstantWithMillisSerializer, with milliseconds. The other fields use Jackson's default
 * mapping under the names given in @JsonProperty.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.serializers.InstantWithMillisSerializer;

/**
 * The answer to an inbound request.
 */
public class CommonResponse {
    /**
     * The jobs test expects the id of the inbound request here.
     */
    @JsonProperty("id")
    private UUID id;

    @JsonProperty("type")
    private String type;

    @JsonProperty("datetime")
    @JsonSerialize(using = InstantWithMillisSerializer.class)
    private Instant datetime;

    @JsonProperty("section")
    private String section;

    @JsonProperty("code")
    private Long code;

    @JsonProperty("message")
    private String message;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Instant getDatetime() {
        return datetime;
    }

    public void setDatetime(Instant datetime) {
        this.datetime = datetime;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
