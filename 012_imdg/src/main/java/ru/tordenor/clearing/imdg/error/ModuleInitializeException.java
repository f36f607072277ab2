/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so it can be thrown without a throws clause.
 */
package ru.tordenor.clearing.imdg.error;

public class ModuleInitializeException extends RuntimeException {

    public ModuleInitializeException() {
    }

    public ModuleInitializeException(String message) {
        super(message);
    }

    public ModuleInitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ModuleInitializeException(Throwable cause) {
        super(cause);
    }

}
