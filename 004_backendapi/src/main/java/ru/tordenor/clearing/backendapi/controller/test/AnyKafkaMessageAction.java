/*
 * Request body for sending an arbitrary message to a Kafka topic. It names the topic and the fully
 * qualified class of the payload, and carries the payload itself as JSON text. On input, Jackson
 * hands the json property to unpackRawJson as a parsed tree, which is stored back as compact text.
 * On output, @JsonRawValue writes that text unquoted.
 */
package ru.tordenor.clearing.backendapi.controller.test;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.annotations.ApiModelProperty;

import ru.tordenor.clearing.backendapi.domain.actions.IAction;
import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;

/**
 * DTO for an arbitrary message to be sent to a kafka topic; the payload is kept as raw JSON.
 */
public class AnyKafkaMessageAction implements IAction<TradingClearingRegistryNewRequest> {
    
    @ApiModelProperty(value = "полное имя класса payload для BaseRequest", example = "ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest")
    @JsonProperty
    private String fullClassName;
    @JsonProperty
    private String topicName;

    @JsonRawValue
    public String json;

    /**
     * Taking the value as a JsonNode lets a client send json as a nested object instead of an
     * escaped string; for example {"a": 1} is stored as the text {"a":1}.
     */
    @JsonProperty(value = "json")
    private void unpackRawJson(JsonNode json) {
        this.json = json.toString();
    }

    @Override
    public TradingClearingRegistryNewRequest toRequest() {
        TradingClearingRegistryNewRequest req = new TradingClearingRegistryNewRequest();
        return req;
    }

    @Override
    @ApiModelProperty(hidden = true)
    public ActionType getActionType() {
        return ActionType.SYSTEM;
    }

    public String getFullClassName() {
        return fullClassName;
    }

    public void setFullClassName(String fullClassName) {
        this.fullClassName = fullClassName;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
