package ru.tordenor.clearing.platform.messaging.serialization;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * The JSON form of Kafka messages. A value is written as JSON; a consumer reads it back as a tree, and
 * {@code QueueConsumer} binds that tree to {@code BaseRequest<T>} with the payload class of the callback
 * registered for the topic.
 */
public final class MessageMapper {

    public static final ObjectMapper MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

    private MessageMapper() {
    }

    /** Kafka value serializer: the value as JSON. */
    public static class JsonSerializer implements Serializer<Object> {
        @Override
        public void configure(Map<String, ?> configs, boolean isKey) {
        }

        @Override
        public byte[] serialize(String topic, Object data) {
            if (data == null) {
                return null;
            }
            try {
                return MAPPER.writeValueAsBytes(data);
            } catch (IOException e) {
                throw new SerializationException("Can't serialize " + data.getClass().getName() + " for topic " + topic, e);
            }
        }
    }

    /** Kafka value deserializer: the JSON as a {@link JsonNode}, or null when it is not JSON. */
    public static class JsonDeserializer implements Deserializer<Object> {
        @Override
        public void configure(Map<String, ?> configs, boolean isKey) {
        }

        @Override
        public Object deserialize(String topic, byte[] data) {
            if (data == null) {
                return null;
            }
            try {
                return MAPPER.readTree(data);
            } catch (IOException e) {
                // A message that is no JSON is skipped rather than blocking its partition.
                LoggerFactory.getLogger(MessageMapper.class).error("Can't read JSON from topic {}: {}", topic, e.getMessage());
                return null;
            }
        }
    }
}
