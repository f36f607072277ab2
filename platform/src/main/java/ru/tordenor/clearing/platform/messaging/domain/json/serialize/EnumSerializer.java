/*
 * Writes any enum as a JSON string of its declared constant name; it uses name() and not
 * toString(), so an enum that overrides toString still goes out under its constant.
 */
package ru.tordenor.clearing.platform.messaging.domain.json.serialize;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Writes an enum constant as its name.
 */
@SuppressWarnings("rawtypes")
public class EnumSerializer extends StdSerializer<Enum> {

    public EnumSerializer() {
        super(Enum.class);
    }

    @Override
    public void serialize(Enum value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(value.name());
    }
}
