/*
 * Bean carrying a section name and a session id for an end-of-stage notification; both fields stay
 * null until set.
 */
package ru.tordenor.clearing.session.stage.task;

public class EndStageNotificationPayload {
    private String section;
    private Long sessionId;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

}
