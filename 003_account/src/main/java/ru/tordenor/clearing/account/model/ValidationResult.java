/*
 * Result of one validator's check.
 */
package ru.tordenor.clearing.account.model;

import java.util.Optional;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidator;

public record ValidationResult(IValidator validator, Optional<EnumMessage> error, Optional<String> errorMsg) {

    /**
     * Depends only on error, so an errorMsg with no error still counts as valid.
     */
    public boolean isValid() {
        return error.isEmpty();
    }
}
