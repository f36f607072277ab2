/*
 * Turns a JSON value into a LocalDate, treating null or blank text as no date and handing text
 * that does not parse to Jackson's handler for odd strings.
 */
package ru.tordenor.clearing.platform.messaging.domain.json.deserialize;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

/**
 * Reads a {@link LocalDate} from {@code yyyy-MM-dd}; empty text gives null.
 */
public class LocalDateDeserializer extends StdDeserializer<LocalDate> {

    public LocalDateDeserializer() {
        super(LocalDate.class);
    }

    @Override
    public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // For a number token this returns its text, so 20221225 arrives as a string and then fails
        // to parse; for a JSON null it returns null.
        String text = p.getValueAsString();
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            // Trimming lets " 2022-12-25 " parse; ISO_LOCAL_DATE accepts only this layout, so
            // 25.12.2022 goes to the handler below.
            return LocalDate.parse(text.trim(), DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (DateTimeParseException e) {
            // Registered problem handlers may supply a value here; with none, Jackson throws an
            // InvalidFormatException carrying this message, and the whole read fails.
            return (LocalDate) ctxt.handleWeirdStringValue(LocalDate.class, text, "expected yyyy-MM-dd");
        }
    }
}
