/*
 * Data carrier that Jackson fills from the gateway's answer on the operations endpoint. WithId and
 * WithResult expose the id and the outcome to shared code. In the jobs test, once every operation
 * of a batch has been answered, each result becomes the approved flag of that operation.
 */
package ru.tordenor.clearing.gatewayapi.controller.inbound.request.operations;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithId;
import ru.tordenor.clearing.gatewayapi.controller.inbound.request.WithResult;

/**
 * The gateway's answer to one ASSET_OPERATION request: its id and whether the operation was done.
 */
public class OperationsRequest implements WithId, WithResult {
    @JsonProperty("id")
    @ApiModelProperty(value = "UUID запроса ASSET_OPERATION", example = "ef47f76c-bcea-11ed-afa1-0242ac120002")
    private UUID id;

    /**
     * Boxed, so an answer without a result key keeps null rather than false.
     */
    @JsonProperty("result")
    @ApiModelProperty(value = "Результат списания/зачисления", example = "true")
    private Boolean result;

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

    @Override
    public String toString() {
        return "OperationsRequest{id=" + id + ", result=" + result + "}";
    }
}
