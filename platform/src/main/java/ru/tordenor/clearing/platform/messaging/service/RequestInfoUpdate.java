package ru.tordenor.clearing.platform.messaging.service;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer on a request: its id, the new status and a message. {@link QueueConsumer} sends it to the
 * {@code request-info-update} topic, where it updates the request's {@link RequestInfo}.
 */
public class RequestInfoUpdate implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty
    private Long id;
    @JsonProperty
    private Status status;
    @JsonProperty
    private String message;

    public RequestInfoUpdate() {
    }

    public RequestInfoUpdate(Long id, Status status, String message) {
        this.id = id;
        this.status = status;
        this.message = message;
    }

    public Long getId() {
        return id;
    }

    public RequestInfoUpdate setId(Long id) {
        this.id = id;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public RequestInfoUpdate setStatus(Status status) {
        this.status = status;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public RequestInfoUpdate setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return "RequestInfoUpdate{id=" + id + ", status=" + status + ", message=" + message + '}';
    }
}
