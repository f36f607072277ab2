/*
 * Error codes for the importer, each carrying a numeric id exposed through IErrorEnumId;
 * crossRateNotValid has id 10002.
 */
package ru.tordenor.clearing.extdb.importer.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
Коды ошибок
 */
public enum ExtDBImporterError implements IErrorEnumId {

    crossRateNotValid(10002L),
    ;

    ExtDBImporterError(Long id) {
        this.id = id;
    }

    private final Long id;

    @Override
    public Long getId() {
        return id;
    }
}
