/*
 * Lists the scheduler's validation errors, each bound to a fixed numeric id that getId returns as
 * the IErrorEnumId contract requires.
 */
package ru.tordenor.clearing.scheduler.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

public enum ValidationError implements IErrorEnumId {

    UserVerifyDenial (18001L),
    EmptyRequiredValue (18002L),
    WrongDictionaryValue (18003L),
    WrongEnumValue(777L),
    RecordNotFound (7006L),
    TaskForPastDate (7016L),
    TaskForPastTime (7011L),
    CompanyNotFound (7014L),
    SecurityNotFound (7012L),
    CompanyNotActive (7015L),
    SecurityNotActive (7013L);

    private final Long id;

    ValidationError(final Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

}
