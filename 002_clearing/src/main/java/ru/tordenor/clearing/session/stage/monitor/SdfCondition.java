/*
 * Becomes met the first time an event lists the target SDF table among its types; events with a
 * null type list are ignored.
 */
package ru.tordenor.clearing.session.stage.monitor;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;
import ru.tordenor.platform.enumeration.SdfTable;

/**
 * Simple condition: wait for and consume only one event;
 */
public class SdfCondition extends Condition {

    private final SdfTable targetSdf;

    public SdfCondition(SdfTable targetSdf) {
        this.targetSdf = targetSdf;
    }

    @Override
    public void event(SessionContinueEvent req) {
        if (req.getSdfType() != null && req.getSdfType().stream().anyMatch(t -> t.equals(this.targetSdf))) {
            this.isMet();
        }
    }

    @Override
    public String logName() {
        // The table key serves as the condition's label in monitor logs.
        return this.targetSdf.getKey();
    }
}
