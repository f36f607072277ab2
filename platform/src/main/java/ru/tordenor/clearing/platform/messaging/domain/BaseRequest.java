package ru.tordenor.clearing.platform.messaging.domain;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * Envelope of every Kafka message: the request id (the key of its {@code RequestInfo}), the action, the user
 * who sent it and the payload. JSON properties that the envelope does not know are kept in
 * {@link #getUnknownProperties()}.
 *
 * @param <T> payload class
 */
public class BaseRequest<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private ActionType actionType;
    private Long userId;
    private String correlationId;
    private T requestPayload;
    private final Map<String, Object> unknownProperties = new LinkedHashMap<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public T getRequestPayload() {
        return requestPayload;
    }

    public void setRequestPayload(T requestPayload) {
        this.requestPayload = requestPayload;
    }

    @JsonAnyGetter
    public Map<String, Object> getUnknownProperties() {
        return unknownProperties;
    }

    @JsonAnySetter
    public void setUnknownProperty(String name, Object value) {
        unknownProperties.put(name, value);
    }

    @Override
    public String toString() {
        return "BaseRequest{id=" + id + ", actionType=" + actionType + ", userId=" + userId
                + ", correlationId=" + correlationId + ", requestPayload=" + requestPayload + '}';
    }
}
