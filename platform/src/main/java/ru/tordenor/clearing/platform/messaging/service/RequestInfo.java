package ru.tordenor.clearing.platform.messaging.service;

import java.time.Instant;

import ru.tordenor.platform.classes.base.TordenorObjectBase;

/**
 * State of a sent request, stored in the {@code Map_RequestInfo} map under the request id and updated from the
 * {@code request-info-update} topic.
 */
public class RequestInfo extends TordenorObjectBase {

    private static final long serialVersionUID = 1L;

    private Status status;
    private String message;

    /** A new record for the request {@code id}, in status {@link Status#Processing}. */
    public static RequestInfo create(Long id) {
        RequestInfo requestInfo = new RequestInfo();
        Instant now = Instant.now();
        requestInfo.setId(id);
        requestInfo.setCreated(now);
        requestInfo.setUpdated(now);
        requestInfo.setStatus(Status.Processing);
        return requestInfo;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "RequestInfo{id=" + getId() + ", status=" + status + ", message=" + message + '}';
    }
}
