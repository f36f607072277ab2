/*
 * Turns a JSON text value written as day.month.year hour:minute:second:millis into an Instant via
 * TimeUtil, and maps blank text to null.
 */
package ru.tordenor.clearing.gatewayapi.config.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import ru.tordenor.platform.utils.time.TimeUtil;

public class InstantWithMillisDeserializer extends JsonDeserializer<Instant> {

    /**
     * The milliseconds follow the seconds after a colon rather than a dot, so the input must keep
     * that separator to match the pattern.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss:SSS");

    @Override
    public Instant deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String date = p.getText();
        // Null, empty or whitespace-only text returns null before parsing is attempted.
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        return TimeUtil.parseInstantDateAndTime(date, formatter);
    }
}
