package ru.tordenor.platform.utils.error;

import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;

/**
 * A failure of a clearing operation that carries its reason as an {@link EnumMessage} (error id + arguments), so the
 * handler can resolve it to text and reply with the error code. The exception message is the unresolved form, for
 * logs.
 */
public class ClearingBaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final EnumMessage enumMsg;

    public ClearingBaseException(EnumMessage enumMsg) {
        super(String.valueOf(enumMsg));
        this.enumMsg = enumMsg;
    }

    public ClearingBaseException(IErrorEnumId error, Object... args) {
        this(new EnumMessage<>(error, args));
    }

    /** The reason of the failure. */
    public EnumMessage getEnumMsg() {
        return enumMsg;
    }
}
