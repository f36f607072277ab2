/*
 * Turns a JSON text value written as day.month.year hour:minute:second into an Instant by passing
 * it with a fixed pattern to TimeUtil, and maps blank text to null.
 */
package ru.tordenor.clearing.gatewayapi.config.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import ru.tordenor.platform.utils.time.TimeUtil;

public class InstantDeserializer extends JsonDeserializer<Instant> {

    /**
     * DateTimeFormatter is immutable and thread-safe, so this one static instance serves
     * concurrent deserializations.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    @Override
    public Instant deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String date = p.getText();
        // Null, empty or whitespace-only text returns null here and never reaches TimeUtil.
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        return TimeUtil.parseInstantDateAndTime(date, formatter);
    }
}
