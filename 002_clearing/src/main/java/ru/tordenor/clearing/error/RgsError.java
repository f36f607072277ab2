/*
 * Single RgsError code, 5700, returned by getId for the platform error-enum contract.
 */
package ru.tordenor.clearing.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

public enum RgsError implements IErrorEnumId {
    A__tNotFound(5700L),
    ;

    private final Long id;

    RgsError(Long id) {
        this.id=id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
