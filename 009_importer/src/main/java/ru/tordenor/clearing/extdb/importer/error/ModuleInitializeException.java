/*
 * Unchecked exception for module startup failures; DbConnectionConfig throws it with a message and
 * cause when its database connection check fails.
 */
package ru.tordenor.clearing.extdb.importer.error;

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
