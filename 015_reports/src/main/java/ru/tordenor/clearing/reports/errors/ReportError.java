/*
 * Lists report error kinds, each holding a fixed numeric id that getId returns through
 * IErrorEnumId.
 */
package ru.tordenor.clearing.reports.errors;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

public enum ReportError implements IErrorEnumId {

    InternalError(4000L),
    UserVerifyDenial(4001L),

    RequiredFieldEmpty(4002L),
    WrongFieldValue(4004L)
    ;

    private final Long id;

    ReportError(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return this.id;
    }
}
