/*
 * Error kinds, each bound to a numeric id that getId returns for the IErrorEnumId contract. The
 * ids do not follow declaration order.
 */
package ru.tordenor.clearing.gatewayapi.errors;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

public enum GatewayError implements IErrorEnumId {
    InternalError(6000L),
    UserVerifyDenial(6443L),
    CompanyNotFound(6001L),
    SecurityNotFound(6002L),
    WrongFieldValue(5004L),
    ;

    private final Long id;

    GatewayError(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
