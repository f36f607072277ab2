/*
 * Turns a JSON value into a LocalTime, treating null or blank text as no time and handing text
 * that does not parse to Jackson's handler for odd strings.
 */
package ru.tordenor.clearing.platform.messaging.domain.json.deserialize;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

/**
 * Reads a {@link LocalTime} from {@code HH:mm[:ss]}; empty text gives null.
 */
public class LocalTimeDeserializer extends StdDeserializer<LocalTime> {

    public LocalTimeDeserializer() {
        super(LocalTime.class);
    }

    @Override
    public LocalTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // For a number token this returns its text, so 1015 arrives as a string and then fails to
        // parse; for a JSON null it returns null.
        String text = p.getValueAsString();
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            // ISO_LOCAL_TIME makes seconds and their fraction optional, so "10:15" and
            // "10:15:30.5" both parse after trimming, while "10.15" goes to the handler.
            return LocalTime.parse(text.trim(), DateTimeFormatter.ISO_LOCAL_TIME);
        } catch (DateTimeParseException e) {
            // Registered problem handlers may supply a value here; with none, Jackson throws an
            // InvalidFormatException, failing the read.
            return (LocalTime) ctxt.handleWeirdStringValue(LocalTime.class, text, "expected HH:mm:ss");
        }
    }
}
