/*
 * Holds one session id, which Jackson reads from or writes to a request's sessionId property; it
 * may be null.
 */
package ru.tordenor.clearing.tester.models.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionActionRequest {

    @JsonProperty
    private Long sessionId;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }
}
