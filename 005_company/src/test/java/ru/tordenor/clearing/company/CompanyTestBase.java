/*
 * Shared harness for the company-service integration tests. A static block starts an in-JVM grid,
 * dictionaries are seeded once, and small helpers insert into and read grid maps. send wraps a
 * payload in a BaseRequest with a fresh grid id, publishes it on the job's topic and polls until
 * the reply carrying that id arrives. sentTo scans what the service published on the other
 * listened topics. Both rely on poll, which lazily builds a single Kafka consumer and sorts every
 * record into the static replies map or the static sent list. That state outlives single tests and
 * is matched only by request id or payload field value.
 */
package ru.tordenor.clearing.company;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

import com.fasterxml.jackson.databind.JsonNode;

import ru.tordenor.clearing.platform.messaging.domain.ActionType;
import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.profile.CompanyInfo;
import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.zennonia.platform.dictionary.ClearingCategoryDictionary;
import ru.zennonia.platform.dictionary.CompanyRoleDictionary;
import ru.zennonia.platform.dictionary.CompanySymbolDictionary;
import ru.zennonia.platform.dictionary.ContactTypeDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.DocumentTypeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;

/**
 * One program context for all 005_company tests: the in-JVM grid, the embedded broker; each job is sent on its
 * topic as its caller sends it, and its answer read from request-info-update.
 */
@SpringBootTest(classes = CompanyServiceApplication.class, properties = "spring.config.location=src/test/resources/config/")
@EmbeddedKafka(partitions = 1, topics = {QueueConsumer.REPLY_TOPIC, "information-account-system-new", "account-termination",
        "client-code-new-from-api-um-company"})
abstract class CompanyTestBase {

    static {
        // Runs when the class is initialized, before any test instance exists and so before Spring
        // injects the grid provider.
        TestGrid.start();
    }

    // Replies keyed by request id. send removes its own entry, so each reply is used at most once;
    // replies nobody asks for simply stay.
    private static final Map<Long, RequestInfoUpdate> replies = new ConcurrentHashMap<>();
    // Every non-reply record ever polled, never cleared. sentTo can therefore see messages from
    // earlier tests, which is why callers match on a field unique to their own data. Access is
    // guarded by synchronizing on the list.
    private static final List<ConsumerRecord<String, String>> sent = new ArrayList<>();
    // Created by poll on first use and then shared by every test in the JVM that extends this
    // base.
    private static Consumer<String, String> listener;
    // Static, so the dictionaries are inserted once per JVM although the @BeforeEach method runs
    // before every test of every subclass.
    private static boolean seeded;

    @Autowired
    KafkaTemplate<String, Object> kafkaTemplate;
    @Autowired
    ImdgProvider imdg;
    @Autowired
    EmbeddedKafkaBroker broker;

    @BeforeEach
    void seedDictionaries() {
        // Checking and setting the flag under the class lock keeps seeding to one run even if
        // tests execute on several threads.
        synchronized (CompanyTestBase.class) {
            if (!seeded) {
                seeded = true;
                // Each map gets one entry per code, with the name equal to the code. Tests rely on
                // exactly these codes; for example category "Z" is absent, so it yields
                // DictionaryNotFound.
                dict("Map_WorkflowStatusDictionary", new WorkflowStatusDictionary(), "ACTV", "BLKD");
                dict("Map_CompanySymbolDictionary", new CompanySymbolDictionary(), "INN", "UUID", "TRDC", "CLRC", "OGRN");
                dict("Map_ClearingCategoryDictionary", new ClearingCategoryDictionary(), "B", "C", "T");
                dict("Map_CompanyRoleDictionary", new CompanyRoleDictionary(), "SETH", "ODEP");
                dict("Map_ContactTypeDictionary", new ContactTypeDictionary(), "PHON", "MAIL");
                dict("Map_DocumentTypeDictionary", new DocumentTypeDictionary(), "CNTR", "XCNT");
                dict("Map_ServiceStatusDictionary", new ServiceStatusDictionary(), "ACTV", "CLOS", "ROPN");
                dict("Map_CurrencyCodeDictionary", new CurrencyCodeDictionary(), "RUB", "USD");
            }
        }
    }

    <T extends TordenorObjectBase> T put(String map, T object) {
        // getClass() is typed Class<? extends TordenorObjectBase> after erasure, so the cast to
        // Class<T> is unchecked but matches the object's real class.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) object.getClass();
        imdg.getImdg(map, type).insert(object);
        return object;
    }

    <T extends TordenorObjectBase> T get(String map, Class<T> type, Long id) {
        // Tests assert null after a delete job, so an id with no entry is expected to come back as
        // null here.
        return imdg.getImdg(map, type).getSingleObjectByID(id);
    }

    // Each code gets a fresh instance built through the prototype's no-arg constructor, so every
    // stored entry is its own object; the prototype is only a template and is never stored.
    // Reflection failures become an IllegalStateException, which fails the test's setup.
    private <D extends AbstractDictionary> void dict(String map, D proto, String... codes) {
        for (String code : codes) {
            try {
                @SuppressWarnings("unchecked")
                D d = (D) proto.getClass().getDeclaredConstructor().newInstance();
                d.setCode(code);
                d.setName(code);
                put(map, d);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A company stored in the grid as the program stores it. */
    Company company(WorkflowStatus status) {
        Company company = new Company();
        // The id comes from the grid's own generator, the same one send uses for request ids. Its
        // short name follows it, e.g. id 42 gives "C42".
        company.setId(imdg.getImdgIdGenerator().nextId());
        company.setShortName("C" + company.getId());
        company.setWorkflowStatus(status.getKey());
        CompanyInfo info = new CompanyInfo();
        // The profile reuses the company id both as its own id and as companyId, the shape the
        // info-update test expects to find.
        info.setId(company.getId());
        info.setCompanyId(company.getId());
        company.setProfile(info);
        return put("Map_Company", company);
    }

    // One id-only request shape is used for every delete and block job and for the termination of
    // records in the tests.
    static CommonDeleteRequest idRequest(Long id) {
        CommonDeleteRequest req = new CommonDeleteRequest();
        req.setId(id);
        return req;
    }

    /** Sends the payload on the topic as a NEW request and returns the program's answer. */
    RequestInfoUpdate send(String topic, Object payload) {
        return send(topic, payload, ActionType.NEW, null);
    }

    RequestInfoUpdate send(String topic, Object payload, ActionType actionType, Long userId) {
        BaseRequest<Object> request = new BaseRequest<>();
        // The reply is stored under reply.getId(), and the loop looks up this request's id, so the
        // reply must echo it.
        request.setId(imdg.getImdgIdGenerator().nextId());
        request.setActionType(actionType);
        request.setUserId(userId);
        request.setRequestPayload(payload);
        // The publish is not awaited; the loop below is what waits.
        kafkaTemplate.send(topic, request);
        // A 90-second deadline. Each poll blocks for up to 200 ms, so a missing reply costs the
        // full 90 seconds before the AssertionError.
        long end = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < end) {
            poll();
            // remove rather than get, so a reply cannot be matched twice.
            RequestInfoUpdate reply = replies.remove(request.getId());
            if (reply != null) {
                return reply;
            }
        }
        throw new AssertionError("no answer to " + topic);
    }

    void ok(RequestInfoUpdate reply) {
        // The service's message is used as the failure text, so a failing assertion shows why the
        // job failed.
        assertEquals(Status.Success, reply.getStatus(), reply.getMessage());
    }

    /** Asserts an Error answer carrying the given error code. */
    void refused(RequestInfoUpdate reply, ru.tordenor.platform.utils.enumeration.IErrorEnumId error) {
        assertEquals(Status.Error, reply.getStatus(), reply.getMessage());
        // The error is recognized by its id in parentheses inside the message; an id of 17 must
        // appear as "(17)".
        assertTrue(reply.getMessage().contains("(" + error.getId() + ")"), reply.getMessage());
    }

    /** The payload of the first message the program sent on the topic whose field has the value. */
    JsonNode sentTo(String topic, String field, Object value) {
        // A 60-second deadline. On timeout it returns null instead of throwing, so the caller's
        // assertNotNull reports the failure.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            poll();
            // Holds the same lock poll uses to append, so the list is not changed during the scan.
            // The whole list is rescanned after every poll.
            synchronized (sent) {
                for (ConsumerRecord<String, String> r : sent) {
                    // Each record is an envelope whose requestPayload holds the message. The match
                    // compares text forms, so a Long 42 matches a JSON field 42 written as a
                    // number or as a string.
                    JsonNode payload = read(r.value()).path("requestPayload");
                    if (r.topic().equals(topic) && String.valueOf(value).equals(payload.path(field).asText())) {
                        return payload;
                    }
                }
            }
        }
        return null;
    }

    private void poll() {
        synchronized (sent) {
            if (listener == null) {
                // auto-commit is off and auto.offset.reset is earliest, so records published
                // before the consumer's first poll are still read.
                Map<String, Object> props = KafkaTestUtils.consumerProps("company-test-listener", "false", broker);
                props.put("auto.offset.reset", "earliest");
                listener = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
                // The topics match the ones created by @EmbeddedKafka; anything the service
                // publishes elsewhere is never seen by sentTo.
                listener.subscribe(List.of(QueueConsumer.REPLY_TOPIC, "information-account-system-new", "account-termination",
                        "client-code-new-from-api-um-company"));
            }
            for (ConsumerRecord<String, String> r : listener.poll(Duration.ofMillis(200))) {
                if (r.topic().equals(QueueConsumer.REPLY_TOPIC)) {
                    // Replies arrive in the same envelope shape, so the reply object is converted
                    // from the envelope's requestPayload node.
                    RequestInfoUpdate reply = MessageMapper.MAPPER.convertValue(read(r.value()).path("requestPayload"),
                            RequestInfoUpdate.class);
                    replies.put(reply.getId(), reply);
                } else {
                    sent.add(r);
                }
            }
        }
    }

    // Turns JSON parsing failures into an unchecked exception so the polling loops can call it
    // directly.
    private static JsonNode read(String json) {
        try {
            return MessageMapper.MAPPER.readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
