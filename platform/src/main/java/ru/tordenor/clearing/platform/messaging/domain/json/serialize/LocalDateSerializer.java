/*
 * Writes a LocalDate as a JSON string in ISO date form.
 */
package ru.tordenor.clearing.platform.messaging.domain.json.serialize;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Writes a {@link LocalDate} as {@code yyyy-MM-dd}.
 */
public class LocalDateSerializer extends StdSerializer<LocalDate> {

    public LocalDateSerializer() {
        super(LocalDate.class);
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // ISO_LOCAL_DATE pads month and day to two digits, so 5 March 2023 is written 2023-03-05,
        // the layout the matching deserializer reads back; a year past 9999 gets a leading plus
        // sign.
        gen.writeString(DateTimeFormatter.ISO_LOCAL_DATE.format(value));
    }
}
