/*
 * Writes an Instant as a JSON string in UTC.
 */
package ru.tordenor.clearing.platform.messaging.domain.json.serialize;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Writes an {@link Instant} as ISO-8601 text in UTC, e.g. {@code 2022-12-25T10:15:30Z}.
 */
public class InstantSerializer extends StdSerializer<Instant> {

    public InstantSerializer() {
        super(Instant.class);
    }

    @Override
    public void serialize(Instant value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // ISO_INSTANT always prints seconds and adds a fraction only when it is nonzero, in groups
        // of three digits: 10:15:30.5 is written as 10:15:30.500Z, and an instant with no fraction
        // as 10:15:30Z.
        gen.writeString(DateTimeFormatter.ISO_INSTANT.format(value));
    }
}
