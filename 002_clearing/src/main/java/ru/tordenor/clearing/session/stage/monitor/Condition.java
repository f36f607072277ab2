/*
 * One-shot flag for a session wait: subclasses inspect each event and call isMet, after which
 * wasMet stays true; nothing here resets it.
 */
package ru.tordenor.clearing.session.stage.monitor;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;

public abstract class Condition {

    /**
     * Volatile so a flag set while handling an event is visible to threads that read it later.
     */
    private volatile boolean metOnce = false;

    /**
     *
     * @return true if signal occurred; false otherwise
     */
    public boolean wasMet() {
        return metOnce;
    }

    protected void isMet() {
        this.metOnce = true;
    }

    public abstract void event(SessionContinueEvent log);
    public abstract String logName();
}
