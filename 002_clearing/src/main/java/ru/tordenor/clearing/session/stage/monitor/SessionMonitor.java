/*
 * Holds an ordered list of conditions, feeds each incoming session event to the ones not yet met,
 * and reports whether all of them are met. A monitor with no conditions passes at once, since
 * allMatch on an empty stream is true.
 */
package ru.tordenor.clearing.session.stage.monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.platform.messaging.domain.cud.clearing.SessionContinueEvent;

/**
 * Collects conditions; passes once every condition has been met by some session event.
 */
public class SessionMonitor {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private SessionMonitor() {}

    public static SessionMonitor create() {
        return new SessionMonitor();
    }

    private final List<Condition> conditions = new ArrayList<>();

    public SessionMonitor addCondition(Condition condition) {
        this.conditions.add(condition);
        return this;
    }

    /**
     * Met conditions are skipped, so each sees events only until it fires; for example, with
     * SDF_04 and SDF_13 conditions, an event listing SDF_04 returns false and a later one listing
     * SDF_13 returns true.
     */
    public synchronized boolean isMonitorPassed(SessionContinueEvent req) {
        for (Condition condition : conditions) {
            if (condition.wasMet()) continue;
            condition.event(req);
            log.debug("session event {}, condition [{}] {}", req, condition.logName(), condition.wasMet() ? "was met" : "still waiting");
        }
        return isMonitorPassed();
    }

    public String allConditions() {
        return conditions.stream().map(Condition::logName).collect(Collectors.joining(",", "[", "]"));
    }

    public synchronized boolean isMonitorPassed() {
        return conditions.stream().allMatch(Condition::wasMet);
    }
}
