package ru.tordenor.clearing.dbf.exporter.exceptions;

/**
 * A setting of the service that cannot be used; thrown while the beans start.
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String message, Exception cause) {
        super(message, cause);
    }
}
