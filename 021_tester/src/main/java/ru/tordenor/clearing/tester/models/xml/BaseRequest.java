package ru.tordenor.clearing.tester.models.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.tordenor.clearing.tester.enums.ActionType;

/**
 * Envelope of a Kafka request, written as the JSON that the clearing programs read into their
 * BaseRequest: {"actionType": ..., "requestPayload": {...}}.
 */
public class BaseRequest<T> {
    @JsonProperty
    private ActionType actionType;

    @JsonProperty
    private T requestPayload;

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public T getRequestPayload() {
        return requestPayload;
    }

    public void setRequestPayload(T requestPayload) {
        this.requestPayload = requestPayload;
    }
}
