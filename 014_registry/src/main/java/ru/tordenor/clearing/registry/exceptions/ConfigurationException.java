/*
 * Unchecked exception that carries only a message, with no constructor taking a cause.
 */
package ru.tordenor.clearing.registry.exceptions;

/**
 * Искл при автоматическом конфигурировании
 */
public class ConfigurationException extends RuntimeException {
    public ConfigurationException(String msg) {
        super(msg);
    }
}
