package ru.tordenor.clearing.session.stage.task;

/**
 * Payload of the pool inspection stages: the session id and the company the session processes.
 */
public class InspectionPoolPayload {

    private Long sessionId;
    private Long processedCompanyId;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setProcessedCompanyId(Long processedCompanyId) {
        this.processedCompanyId = processedCompanyId;
    }

}
