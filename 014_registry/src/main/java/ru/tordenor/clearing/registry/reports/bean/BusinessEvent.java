/*
 * Abstract base for one history row about object T: subclasses supply how the object after the
 * event is stored and returned, while this class keeps the event time, type and user id. Type and
 * user id have setters but no getters here.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.time.Instant;

/**
 * Событие над объектом T (строка *_HISTORY): время, тип, пользователь и объект после события.
 */
public abstract class BusinessEvent<T extends BusinessObject> extends TordenorDBBase {
    private Instant eventTime;
    private String eventType;
    private Long userId;

    public abstract T getObject();

    public abstract void setObject(T object);

    public Instant getEventTime() {
        return eventTime;
    }

    public void setEventTime(Instant eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
