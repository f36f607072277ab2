/*
 * Checks two Kafka paths of the tester against an embedded broker. In the first, a message on
 * notification-new makes the notification consumer publish a continue-clearing request. In the
 * second, the StartClearingSession stage publishes a launcher command and marks the pipeline
 * context. Each test calls KafkaConfig's bean methods by hand with settings that point at the
 * broker. It then reads the target topic with a separate string consumer and parses the JSON into
 * a BaseRequest of the expected payload class.
 */
package ru.tordenor.clearing.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;
import ru.tordenor.clearing.tester.config.KafkaConfig;
import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.config.settings.KafkaConsumer;
import ru.tordenor.clearing.tester.config.settings.KafkaProducer;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.stages.StartClearingSession;
import ru.tordenor.clearing.tester.service.KafkaService;
import ru.tordenor.clearing.tester.service.PipelineManager;
import ru.tordenor.clearing.tester.service.kafka.KafkaSender;
import ru.tordenor.clearing.tester.service.kafka.SimpleKafkaConsumer;
import ru.tordenor.platform.enumeration.Task;

/**
 * The tester's Kafka side as KafkaConfig wires it, read back the way the clearing programs read their
 * topics (the platform's BaseRequest of the callback's payload class).
 */
@EmbeddedKafka(partitions = 1, topics = {"notification-new", "continue-clearing", "launcher-SCLR"})
class KafkaJobsTest {

    @Test
    void notificationMakesContinueClearingRequest(EmbeddedKafkaBroker broker) throws Exception {
        // No Spring context is built, so the config's bean methods run as plain calls and nothing
        // else owns or starts what they return.
        KafkaConfig config = new KafkaConfig();
        ApplicationSettings settings = settings(broker);
        KafkaTemplate<String, Object> template = config.kafkaTemplate(config.pf(settings));
        // The listener container is started explicitly because outside a context no lifecycle
        // would start it, and it would never consume; it replies through the same template used to
        // send.
        config.notificationConsumer(config.consumerFactory(settings), new PipelineManager(), template).start();
        // The reader is opened before the notification is sent and closed by try-with-resources at
        // the end of the test.
        try (Consumer<String, String> reader = reader(broker, "continue-clearing")) {
            // get() blocks until the broker acknowledges, so a failed send fails the test here
            // rather than as a read timeout.
            template.send(new ProducerRecord<>("notification-new", Map.of("text", "imported"))).get();

            // Waits up to 20 000 ms for the request on continue-clearing.
            BaseRequest<CommonIdRequest> request = read(KafkaTestUtils.getSingleRecord(reader, "continue-clearing", 20_000),
                    CommonIdRequest.class);
            assertEquals(ActionType.SYSTEM, request.getActionType());
            assertEquals(122L, request.getRequestPayload().getId());
        }
    }

    @Test
    void startClearingSessionSendsLauncherCommand(EmbeddedKafkaBroker broker) throws Exception {
        KafkaConfig config = new KafkaConfig();
        KafkaService kafkaService = new KafkaService(new KafkaSender(config.kafkaTemplate(config.pf(settings(broker)))));
        PipelineContext context = new PipelineContext(java.util.List.of());
        // The topic comes from Task, so the reader follows whatever name the enum gives for the
        // start of clearing.
        try (Consumer<String, String> reader = reader(broker, Task.startOfClearing.topic())) {
            // run sends synchronously through KafkaService before the reader is polled.
            new StartClearingSession(kafkaService, "FOND", "TRDT").run(context);

            BaseRequest<LauncherCommandRequest> request = read(
                    KafkaTestUtils.getSingleRecord(reader, Task.startOfClearing.topic(), 20_000), LauncherCommandRequest.class);
            assertEquals(ActionType.SYSTEM, request.getActionType());
            assertEquals("FOND", request.getRequestPayload().getSection());
            assertEquals("TRDT", request.getRequestPayload().getSessionType());
            // Besides sending, the stage must flag the context as having a started session.
            assertTrue(context.isSessionStarted());
        }
    }

    // The parametric JavaType binds requestPayload to the given class; with a raw BaseRequest,
    // Jackson would leave the generic payload as a map.
    private static <T> BaseRequest<T> read(ConsumerRecord<String, String> record, Class<T> payload) throws Exception {
        return MessageMapper.MAPPER.readerFor(MessageMapper.MAPPER.getTypeFactory()
                .constructParametricType(BaseRequest.class, payload)).readValue(record.value());
    }

    private static Consumer<String, String> reader(EmbeddedKafkaBroker broker, String topic) {
        // A group id per topic keeps the two readers' offsets apart, and auto-commit is off.
        Map<String, Object> props = KafkaTestUtils.consumerProps("reader-" + topic, "false", broker);
        Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(),
                new StringDeserializer()).createConsumer();
        // Subscribes the reader to the single topic through the broker helper.
        broker.consumeFromAnEmbeddedTopic(consumer, topic);
        return consumer;
    }

    // Builds the producer and consumer settings KafkaConfig reads, both aimed at the embedded
    // broker's address list.
    private static ApplicationSettings settings(EmbeddedKafkaBroker broker) {
        KafkaProducer producer = new KafkaProducer();
        producer.setBootstrapServers(broker.getBrokersAsString());
        // acks=all with no retries makes a send either reach the broker or fail at once.
        producer.setAcks("all");
        producer.setRetries(0);
        // 16384 and 33554432 are Kafka's usual batch size (16 KiB) and buffer memory (32 MiB).
        producer.setBatchSize(16384);
        producer.setLingerMs(1);
        producer.setBufferMemory(33554432L);
        KafkaConsumer consumer = new KafkaConsumer();
        consumer.setBootstrapServers(broker.getBrokersAsString());
        consumer.setGroupId("tester");
        consumer.setEnableAutoCommit(true);
        consumer.setSessionTimeoutMs(10000);
        // earliest lets the notification consumer read a message sent before its group got its
        // partition.
        consumer.setAutoOffsetReset("earliest");
        ApplicationSettings settings = new ApplicationSettings();
        settings.setKafkaProducer(producer);
        settings.setKafkaConsumer(consumer);
        return settings;
    }
}
