package ru.tordenor.clearing.reports.exceptions;

/**
 * Ошибка конфигурации сервиса (например, не найден шаблон уведомления).
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String msg) {
        super(msg);
    }

    public ConfigException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
