/*
 * Unchecked exception that DbConnectionConfig throws when the startup database check fails; its
 * constructors match those of RuntimeException.
 */
package ru.tordenor.clearing.trade.importer.error;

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
