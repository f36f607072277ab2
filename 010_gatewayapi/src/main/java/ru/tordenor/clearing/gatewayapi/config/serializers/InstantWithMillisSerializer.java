/*
 * Jackson serializer that writes an Instant as one JSON string in the gateway's day-first pattern
 * with milliseconds; CommonResponse uses it for its datetime field. The formatter carries no zone,
 * so turning the Instant into day and clock fields is left to TimeUtil.formatInstant.
 */
package ru.tordenor.clearing.gatewayapi.config.serializers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Writes an Instant as "dd.MM.yyyy HH:mm:ss:SSS", the form InstantWithMillisDeserializer reads.
 */
public class InstantWithMillisSerializer extends JsonSerializer<Instant> {

    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss:SSS");

    @Override
    public void serialize(Instant value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeString(TimeUtil.formatInstant(value, formatter));
    }
}
