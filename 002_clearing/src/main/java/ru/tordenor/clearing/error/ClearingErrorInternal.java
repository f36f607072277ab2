/*
 * Internal clearing error codes for the IErrorEnumId contract; AccountNotActive and
 * CompanyNotActive reuse ids 5415 and 5411 from ClearingError, while the others use small ids 1 to
 * 4.
 */
package ru.tordenor.clearing.error;

import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

public enum ClearingErrorInternal implements IErrorEnumId {
    ClearingNotAllowed(1L),             // Клиринг не включен для счета
    AccountNotActive(5415L),
    AccountNotPresent(3L),
    CompanyNotActive(5411L),

    FinancialObligationNotSatisfied(4L), // Финансовые обязательства не удовлетворены.

    SessionGeneralError(2L),
    ;

    private final Long id;

    ClearingErrorInternal(Long id) {
        this.id=id;
    }

    @Override
    public Long getId() {
        return id;
    }
}
