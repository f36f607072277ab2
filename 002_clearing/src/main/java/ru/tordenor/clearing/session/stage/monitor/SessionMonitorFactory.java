/*
 * Builds session monitors that wait for sets of SDF table events, chosen by market section or by
 * the SDF types at hand. Each method returns a new monitor made only of SdfConditions, so it
 * passes once every listed table has appeared in some event, in any order. Sections without a case
 * throw IllegalStateException, and a null section throws NullPointerException from the enum
 * switch.
 */
package ru.tordenor.clearing.session.stage.monitor;

import java.util.Collection;

import ru.tordenor.platform.enumeration.SdfTable;
import ru.tordenor.platform.enumeration.Section;

public class SessionMonitorFactory {

    /**
     * MKR waits only for SDF_04 and FOND also for SDF_13; MULT has no case here and so throws.
     */
    public static SessionMonitor paymentsWereCreated(Section section) {
        switch (section) {
            case MKR:
                return SessionMonitor.create()
                        .addCondition(new SdfCondition(SdfTable.SDF_04));
            case FOND:
                return SessionMonitor.create()
                        .addCondition(new SdfCondition(SdfTable.SDF_04))
                        .addCondition(new SdfCondition(SdfTable.SDF_13));
            default:
                throw new IllegalStateException("unknown wait conditions for section " + section);
        }
    }

    /**
     * FOND and MULT share one set, which extends the MKR set of SDF_04, SDF_01 and SDF_57 with
     * SDF_13, SDF_08 and SDF_21.
     */
    public static SessionMonitor waitStep7(Section section) {
        switch (section) {
            case MKR:
                return SessionMonitor.create()
                        .addCondition(new SdfCondition(SdfTable.SDF_04))
                        .addCondition(new SdfCondition(SdfTable.SDF_01))
                        .addCondition(new SdfCondition(SdfTable.SDF_57));
            case FOND:
            case MULT:
                return SessionMonitor.create()
                        .addCondition(new SdfCondition(SdfTable.SDF_04))
                        .addCondition(new SdfCondition(SdfTable.SDF_13))
                        .addCondition(new SdfCondition(SdfTable.SDF_08))
                        .addCondition(new SdfCondition(SdfTable.SDF_21))
                        .addCondition(new SdfCondition(SdfTable.SDF_01))
                        .addCondition(new SdfCondition(SdfTable.SDF_57));
            default:
                throw new IllegalStateException("unknown wait conditions for section " + section);
        }
    }

    /**
     * Starts from the MKR set and adds SDF_13, SDF_08 and SDF_21 only if sdfTypes contains SDF_12;
     * for example [SDF_04] yields three conditions and [SDF_12] yields six. sdfTypes must not be
     * null.
     */
    public static SessionMonitor waitStep7Unit(Collection<SdfTable> sdfTypes) {
        SessionMonitor monitor = SessionMonitor.create()
            .addCondition(new SdfCondition(SdfTable.SDF_04))
            .addCondition(new SdfCondition(SdfTable.SDF_01))
            .addCondition(new SdfCondition(SdfTable.SDF_57));
        if (sdfTypes.stream().anyMatch(t -> t.equals(SdfTable.SDF_12))) {
            monitor.addCondition(new SdfCondition(SdfTable.SDF_13));
            monitor.addCondition(new SdfCondition(SdfTable.SDF_08));
            monitor.addCondition(new SdfCondition(SdfTable.SDF_21));
        }
        return monitor;
    }

    /**
     * Independent of section: waits for SDF_01 and SDF_57 only, the same set waitReviseError uses
     * for MKR.
     */
    public static SessionMonitor waitRevise() {
        return SessionMonitor.create()
                .addCondition(new SdfCondition(SdfTable.SDF_01))
                .addCondition(new SdfCondition(SdfTable.SDF_57));
    }

    /**
     * FOND and MULT additionally wait for SDF_08 and SDF_21 on top of the MKR pair.
     */
    public static SessionMonitor waitReviseError(Section section) {
        switch (section) {
            case MKR:
                return SessionMonitor.create()
                        .addCondition(new SdfCondition(SdfTable.SDF_01))
                        .addCondition(new SdfCondition(SdfTable.SDF_57));
            case FOND:
            case MULT:
                return SessionMonitor.create()
                        .addCondition(new SdfCondition(SdfTable.SDF_08))
                        .addCondition(new SdfCondition(SdfTable.SDF_21))
                        .addCondition(new SdfCondition(SdfTable.SDF_01))
                        .addCondition(new SdfCondition(SdfTable.SDF_57));
            default:
                throw new IllegalStateException("unknown wait conditions for section " + section);
        }
    }

}
