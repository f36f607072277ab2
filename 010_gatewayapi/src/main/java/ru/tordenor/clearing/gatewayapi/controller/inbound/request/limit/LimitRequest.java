/*
 * Data carrier that Jackson fills from the exchange gateway's JSON answer on the limits endpoint,
 * mapping snake_case keys such as log_file onto the fields. Implementing WithId and WithResult
 * lets shared code read the request id and the outcome without knowing the concrete type. In the
 * jobs test, an answer whose id matches no FILL_LIMITS post raises nothing. Result false raises a
 * notification whose comment is the description.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.limit;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithResult;

/**
 * The gateway's answer to a FILL_LIMITS request: the id of that request and how loading the file went.
 */
public class LimitRequest implements WithId, WithResult {
    @JsonProperty("id")
    @ApiModelProperty(value = "UUID запроса FILL_LIMITS", example = "ef47f76c-bcea-11ed-afa1-0242ac120002")
    private UUID id;

    /**
     * A Boolean rather than a boolean, so a missing result key stays null instead of reading as
     * false.
     */
    @JsonProperty("result")
    @ApiModelProperty(value = "Результат загрузки лимитов", example = "true")
    private Boolean result;

    @JsonProperty("log_file")
    @ApiModelProperty(value = "Файл протокола загрузки")
    private String logFile;

    @JsonProperty("description")
    @ApiModelProperty(value = "Описание результата")
    private String description;

    @Override
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    @Override
    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getLogFile() {
        return logFile;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "LimitRequest{id=" + id + ", result=" + result + ", logFile='" + logFile + "', description='" + description + "'}";
    }
}
