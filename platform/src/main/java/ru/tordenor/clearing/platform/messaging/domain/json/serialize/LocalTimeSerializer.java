/*
 * Writes a LocalTime as a JSON string with hours, minutes and seconds.
 */
package ru.tordenor.clearing.platform.messaging.domain.json.serialize;

import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Writes a {@link LocalTime} as {@code HH:mm:ss}.
 */
public class LocalTimeSerializer extends StdSerializer<LocalTime> {

    /**
     * The formatter is immutable, so one instance serves all threads; the fixed pattern drops any
     * fraction of a second, so 10:15:30.75 is written as 10:15:30 and reads back without it.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");

    public LocalTimeSerializer() {
        super(LocalTime.class);
    }

    @Override
    public void serialize(LocalTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(FORMAT.format(value));
    }
}
