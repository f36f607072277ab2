/*
 * Unchecked exception for metadata validation failures, with constructors for a message, a message
 * with a cause, or a cause alone.
 */
package ru.tordenor.clearing.backendapi.meta;

public class ClearingMetaServerValidationException extends RuntimeException {

    private static final long serialVersionUID = 293236453421L;

    public ClearingMetaServerValidationException(String message) {
        super(message);
    }

    public ClearingMetaServerValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClearingMetaServerValidationException(Throwable cause) {
        super(cause);
    }
}
