/*
 * Runs a full request and reply round trip against an embedded Kafka broker and a test Hazelcast
 * grid. start builds the broker with both topics, a grid client, a KafkaSender that records each
 * sent request in Map_RequestInfo, a request consumer with a validating handler, and a reply
 * consumer that copies each answer's status and message into the stored RequestInfo. The single
 * test sends three requests and polls the map until each leaves Processing. All fixtures are
 * static, built once in start and torn down in stop.
 */
package ru.tordenor.clearing.platform.messaging;

import static org.assertj.core.api.Assertions.assertThat;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.producer.Producer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.KafkaProducerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaProducerSettings;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.KeyRateNewRequest;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfo;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;
import ru.tordenor.platform.enumeration.Sender;
import ru.tordenor.platform.test.TestGrid;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.SimpleMessageResolver;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

/**
 * A request sent with KafkaSender reaches a QueueConsumer with its payload, and the consumer's answer (success, validation error or
 * failure), read back from the reply topic, updates the request's RequestInfo; wired as 003 (sender, consumers) and 004 (reply reader) wire it.
 */
class KafkaMessagingTest {

    /**
     * Topic the request consumer listens on; start creates it on the broker together with the
     * reply topic.
     */
    private static final String TOPIC = "key-rate-new";

    private static EmbeddedKafkaBroker broker;
    private static ExecutorService executor;
    private static HazelcastService imdgProvider;
    private static Imdg<RequestInfo> requestInfoImdg;
    private static KafkaSender sender;
    /**
     * The request handler adds every request it sees here, so the test thread can wait for
     * delivery with a timed poll.
     */
    private static final BlockingQueue<BaseRequest<KeyRateNewRequest>> received = new LinkedBlockingQueue<>();
    private static QueueConsumer requestConsumer;
    private static QueueConsumer replyConsumer;

    @BeforeAll
    static void start() {
        // One broker, controlled shutdown on, one partition per topic; both topics exist before
        // any producer or consumer connects.
        broker = new EmbeddedKafkaBroker(1, true, 1, TOPIC, QueueConsumer.REPLY_TOPIC);
        broker.afterPropertiesSet();

        // The grid must be up first: the client parameters below read its members address from a
        // system property and use its group name as login and password.
        TestGrid.start();
        executor = Executors.newCachedThreadPool();
        HazelcastClientParams params = new HazelcastClientParams();
        params.setClusterMembers(System.getProperty(TestGrid.MEMBERS_PROPERTY));
        params.setLogin(TestGrid.GROUP);
        params.setPassword(TestGrid.GROUP);
        // The same cached pool serves both executor arguments.
        imdgProvider = new HazelcastService(executor, executor, params);
        requestInfoImdg = imdgProvider.getImdg("Map_RequestInfo", RequestInfo.class);

        KafkaProducerSettings producerSettings = new KafkaProducerSettings();
        producerSettings.setBootstrapServers(broker.getBrokersAsString());
        // Each request gets an id from the grid's generator, and for every topic the sender stores
        // its RequestInfo with insert into Map_RequestInfo, where the test later reads it by the
        // returned id.
        sender = KafkaSender.setup()
                .setKafkaTemplate(new KafkaTemplate<>(KafkaProducerFactory.producerFactory(producerSettings)))
                .idGenerator(imdgProvider.getImdgIdGenerator()::nextId)
                .imdgProvider(topic -> requestInfoImdg::insert)
                .build();
        // Given only to the request consumer, which answers; the reply consumer below only reads.
        Producer<String, Object> producer = KafkaProducerFactory.producer(producerSettings);

        // The instance initializer registers the handler in callbacks, so the callback for TOPIC
        // is in place before init is called.
        requestConsumer = new QueueConsumer(consumer("key-rates"), producer) {
            {
                callback(KeyRateNewRequest.class).setFunction(request -> {
                    received.add(request);
                    // Validation runs first: a null key rate yields an EnumMessage for keyRate,
                    // which SimpleMessageResolver turns into the answer's text.
                    RequestInfoUpdate invalid = validate(request, payload -> new ValidatorImpl<>(payload,
                                    (IValidationRule<KeyRateNewRequest>) p -> IValidationRule.of(p.getKeyRate() == null
                                            ? new EnumMessage<>(Sender.Prc, "keyRate") : null)),
                            new SimpleMessageResolver());
                    // A non-null result is the validation failure and is returned as the answer,
                    // so the document check below never runs for it.
                    if (invalid != null) {
                        return invalid;
                    }
                    // A thrown exception reaches the requester as status Error with the
                    // exception's message, as the second send checks.
                    if ("fail".equals(request.getRequestPayload().getDocument())) {
                        throw new IllegalArgumentException("bad document");
                    }
                    // null is the success answer; the first send expects Success for it.
                    return null;
                }).forDestination(TOPIC, callbacks::put);
            }
        };
        requestConsumer.init();

        replyConsumer = new QueueConsumer(consumer("backendapi")) {
            {
                // Reads the stored RequestInfo by the update's id, overwrites its status and
                // message and writes it back; this is the change awaitAnswer polls for.
                callback(RequestInfoUpdate.class).setConsumer(reply -> {
                    RequestInfoUpdate update = reply.getRequestPayload();
                    RequestInfo requestInfo = requestInfoImdg.getSingleObjectByID(update.getId());
                    requestInfo.setStatus(update.getStatus());
                    requestInfo.setMessage(update.getMessage());
                    requestInfoImdg.update(requestInfo);
                }).forDestination(REPLY_TOPIC, callbacks::put);
            }
        };
        replyConsumer.init();
    }

    /**
     * With earliest offsets a consumer that joins after a message was written still reads it; auto
     * commit is turned off.
     */
    private static Consumer<String, Object> consumer(String group) {
        KafkaConsumerSettings settings = new KafkaConsumerSettings();
        settings.setBootstrapServers(broker.getBrokersAsString());
        settings.setGroupId(group);
        settings.setAutoOffsetReset("earliest");
        settings.setEnableAutoCommit(false);
        return KafkaConsumerFactory.consumer(settings);
    }

    /**
     * Stops the consumers first, then the grid client, its executor and finally the broker they
     * were reading from.
     */
    @AfterAll
    static void stop() {
        requestConsumer.destroy();
        replyConsumer.destroy();
        imdgProvider.destroy();
        executor.shutdownNow();
        broker.destroy();
    }

    /**
     * Builds a valid payload with start date 2024-03-05, key rate 16.00 and no end date; the test
     * compares these values after the trip.
     */
    private static KeyRateNewRequest keyRate(String document) {
        KeyRateNewRequest payload = new KeyRateNewRequest();
        payload.setDocument(document);
        payload.setStartDate(LocalDate.of(2024, 3, 5));
        payload.setKeyRate(new BigDecimal("16.00"));
        return payload;
    }

    /**
     * Re-reads every 100 ms for up to 30 s while the status is Processing; on timeout it returns
     * the last read, still Processing, so the caller's assertion fails instead of hanging.
     */
    private static RequestInfo awaitAnswer(Long id) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        RequestInfo requestInfo = requestInfoImdg.getSingleObjectByID(id);
        while (requestInfo.getStatus() == Status.Processing && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            requestInfo = requestInfoImdg.getSingleObjectByID(id);
        }
        return requestInfo;
    }

    @Test
    void requestArrivesWithItsPayloadAndTheAnswerUpdatesRequestInfo() throws Exception {
        Long id = sender.sendRequestToQueue(TOPIC, keyRate("KR-1"));
        assertThat(id).isNotNull();
        // The RequestInfo is stored as Processing at send time, before any answer exists.
        assertThat(requestInfoImdg.getSingleObjectByID(id).getStatus()).isEqualTo(Status.Processing);

        // Waits up to 30 s for the handler; null would mean nothing arrived.
        BaseRequest<KeyRateNewRequest> request = received.poll(30, TimeUnit.SECONDS);
        assertThat(request).isNotNull();
        // The consumer sees the id the sender returned, so the answer can find its RequestInfo.
        assertThat(request.getId()).isEqualTo(id);
        KeyRateNewRequest payload = request.getRequestPayload();
        assertThat(payload).isInstanceOf(KeyRateNewRequest.class);
        assertThat(payload.getDocument()).isEqualTo("KR-1");
        assertThat(payload.getStartDate()).isEqualTo(LocalDate.of(2024, 3, 5));
        assertThat(payload.getKeyRate()).isEqualTo(new BigDecimal("16.00"));
        assertThat(payload.getEndDate()).isNull();

        assertThat(awaitAnswer(id).getStatus()).isEqualTo(Status.Success);

        // Document "fail" passes validation but makes the handler throw; its message "bad
        // document" becomes the stored message.
        Long failed = sender.sendRequestToQueue(TOPIC, keyRate("fail"));
        RequestInfo answer = awaitAnswer(failed);
        assertThat(answer.getStatus()).isEqualTo(Status.Error);
        assertThat(answer.getMessage()).isEqualTo("bad document");

        // A missing key rate fails validation, so the answer carries the resolved validation text
        // rather than an exception message.
        KeyRateNewRequest noRate = keyRate("KR-2");
        noRate.setKeyRate(null);
        answer = awaitAnswer(sender.sendRequestToQueue(TOPIC, noRate));
        assertThat(answer.getStatus()).isEqualTo(Status.Error);
        assertThat(answer.getMessage()).isEqualTo("Prc (2): keyRate");
    }
}
