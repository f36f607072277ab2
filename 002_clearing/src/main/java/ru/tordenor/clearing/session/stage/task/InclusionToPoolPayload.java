/*
 * Bean carrying a session type string, a counterparty id and a session id; each field is null
 * until its setter runs, and no value is checked.
 */
package ru.tordenor.clearing.session.stage.task;

public class InclusionToPoolPayload {

    private String sessionType;
    private Long counterPartyId;
    private Long sessionId;

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public Long getCounterPartyId() {
        return counterPartyId;
    }

    public void setCounterPartyId(Long counterPartyId) {
        this.counterPartyId = counterPartyId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

}
