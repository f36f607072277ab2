package ru.tordenor.clearing.session.stage.task;

/**
 * Payload of the FormingRegistersOnOS stage: the session whose registries are cloned.
 */
public class FormingRegistersOnOSPayload {

    private Long sessionId;

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

}
