package ru.tordenor.clearing.session.stage.task;

/**
 * Payload of the DealsPrepare stage: the session id and the optional company and security filters
 * (null means no filter).
 */
public class DealsPreparePayload {

    private Long sessionId;
    private Long companyId;
    private Long securityId;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getSecurityId() {
        return securityId;
    }

}
