/*
 * Bean holding a session id and the pr string; both start null and are only read and written
 * through the accessors.
 */
package ru.tordenor.clearing.session.stage.task;

public class FinishingSessionPayload {
    private Long sessionId;

    private String pr; //add context here only if it's necessary

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getPr() {
        return pr;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

}
