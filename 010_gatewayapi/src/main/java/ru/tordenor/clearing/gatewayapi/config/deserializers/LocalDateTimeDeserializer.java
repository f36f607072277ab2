/*
 * Jackson deserializer that reads the gateway's day-first datetime text into a LocalDateTime, with
 * the milliseconds optional. Text that still does not fit the pattern after trimming makes
 * LocalDateTime.parse throw DateTimeParseException.
 */
package ru.tordenor.clearing.gatewayapi.config.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {

    /**
     * The API's datetime form, "dd.MM.yyyy HH:mm:ss:SSS"; the millis may be left out.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss[:SSS]");

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String date = p.getText();
        // Null, empty or blank text gives null instead of a parse error.
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        return LocalDateTime.parse(date.trim(), formatter);
    }
}
