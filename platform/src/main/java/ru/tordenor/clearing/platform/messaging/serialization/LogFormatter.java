package ru.tordenor.clearing.platform.messaging.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;

/**
 * Renders objects for log lines.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    /**
     * Wraps {@code object} so that its JSON form is built only when the logger prints it.
     */
    public static Object toStringWrapper(Object object) {
        return new Object() {
            @Override
            public String toString() {
                return LogFormatter.toString(object);
            }
        };
    }

    /**
     * The JSON form of {@code object}, or its {@code toString()} when it has none.
     */
    public static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        try {
            return MessageMapper.MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            return String.valueOf(object);
        }
    }
}
