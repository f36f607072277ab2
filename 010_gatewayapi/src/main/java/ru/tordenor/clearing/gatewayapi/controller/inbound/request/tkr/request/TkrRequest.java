/*
 * Top-level TKR message: an id, a timestamp, a type string, the list of account entries sent, any
 * per-client errors and an overall result flag. It implements WithId and WithResult, so code
 * written against those interfaces reads the id and result through getId and getResult.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.tkr.request;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.config.deserializers.LocalDateTimeDeserializer;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithResult;

public class TkrRequest implements WithId, WithResult {
    @JsonProperty("id")
    private UUID id;
    /**
     * Parsed by the project's LocalDateTimeDeserializer instead of the Jackson default, so the
     * accepted datetime format is whatever that class allows.
     */
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonProperty("datetime")
    private LocalDateTime datetime;
    @JsonProperty("type")
    private String type;
    /**
     * The sent_info_accounts key fills this list. Like errors, it stays null when its key is
     * absent.
     */
    @JsonProperty("sent_info_accounts")
    private List<InfoAccount> infoAccount;
    @JsonProperty("errors")
    private List<TkrError> errors;
    /**
     * This is a boxed Boolean, so a missing result reaches callers of WithResult as null, not
     * false.
     */
    @JsonProperty("result")
    private Boolean result;

    @Override
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public LocalDateTime getDatetime() {
        return datetime;
    }

    public void setDatetime(LocalDateTime datetime) {
        this.datetime = datetime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<InfoAccount> getInfoAccount() {
        return infoAccount;
    }

    public void setInfoAccount(List<InfoAccount> infoAccount) {
        this.infoAccount = infoAccount;
    }

    public List<TkrError> getErrors() {
        return errors;
    }

    public void setErrors(List<TkrError> errors) {
        this.errors = errors;
    }

    @Override
    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }
}
