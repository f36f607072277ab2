package ru.tordenor.platform.utils.error;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * A request or object failed validation; {@link #getEnumMsg()} holds the first error found.
 */
public class ValidationException extends ClearingBaseException {

    private static final long serialVersionUID = 1L;

    public ValidationException(EnumMessage enumMsg) {
        super(enumMsg);
    }

    public ValidationException(IErrorEnumId error, Object... args) {
        super(error, args);
    }
}
