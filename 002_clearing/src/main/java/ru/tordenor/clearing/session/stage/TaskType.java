/*
 * Kinds of clearing task, each tied to a string key that getKey returns through IEnumKey, the
 * interface forceStopSession uses to turn request strings into enum constants. Keys do not share
 * one format, and some contain spaces, so any match must use the exact string.
 */
package ru.tordenor.clearing.session.stage;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

public enum TaskType implements IEnumKey {
    StartRevise("CLR0"),
    ContinueRevise("CLR 0_0"),
    StartRevisePart1("С0_1"),
    SDF51 ("SDF51"),
    DealsPrepare("CL01"),
    RequirementsAndObligationsCreate("CL02"),
    ObligationsAdmission("CL03"),
    InclusionToPool("CL04"),
    InspectionObligations ("CL05"),
    FormingRegistersOnOS("CL06"),
    FormingPaymentInstruction("CL07"),
    UnlockResources("CL08"),
    AgainRevise("CL09"),
    FinishingSession("CL10"),

    EndStageNotification("CL11")
    ;

    private String key;

    TaskType(String key) {
        this.key = key;
    }
    @Override
    public String getKey() {
        return key;
    }
}
