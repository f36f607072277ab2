/*
 * Checked exception that always carries an EnumMessage, built from a ClearingError code or passed
 * in directly, and exposed through getEnumMsg.
 */
package ru.tordenor.clearing.error;

import ru.tordenor.platform.utils.enumeration.EnumMessage;

public class ClearingException extends Exception {
    final EnumMessage enumMsg;

    public ClearingException(EnumMessage msg) {
        this.enumMsg = msg;
    }

    public ClearingException(ClearingError code) {
        enumMsg = new EnumMessage(code);
    }

    /**
     * The text becomes the code id, a space, then the message, so code 5002 with "x" reads "5002
     * x"; without a code, the message is used as is.
     */
    public ClearingException(ClearingError code, String message) {
        super(code == null ? message : code.getId()+" "+message);
        enumMsg = new EnumMessage(code);
    }

    public ClearingException(ClearingError code, String message, Throwable cause) {
        super(code == null ? message : code.getId()+" "+message, cause);
        enumMsg = new EnumMessage(code);
    }

    /**
     * Without an explicit code, the exception falls back to GeneralError (5400).
     */
    public ClearingException(String message, Throwable cause) {
        super(message, cause);
        enumMsg = new EnumMessage(ClearingError.GeneralError);
    }

    public EnumMessage getEnumMsg() {
        return enumMsg;
    }
}
