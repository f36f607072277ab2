package ru.tordenor.clearing.dbf.importer.exceptions;

/**
 * Ошибка настроек сервиса, обнаруженная при старте
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
