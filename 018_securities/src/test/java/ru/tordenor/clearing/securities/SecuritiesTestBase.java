/*
 * Base for the integration tests: a static block writes fixed reference rows into the shared grid
 * before the Spring context starts. The rows are three dictionaries, one currency pair, three
 * markets, and a company with its UUID symbol. Tests then read and write grid maps directly
 * through put, get and find to set up state and check results. They send requests through the
 * autowired producer and block in answer. On first use, answer opens a single consumer on the
 * reply topic and collects every reply into a static map keyed by request id until the wanted id
 * shows up or 30 seconds pass.
 */
package ru.tordenor.clearing.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

import com.fasterxml.jackson.databind.JavaType;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.zennonia.platform.dictionary.InstrumentTypeDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;

/**
 * One context for all tests: the whole program on an in-JVM grid member and an embedded Kafka broker.
 * A request goes to its topic as another part sends it; the answer is read from the reply topic.
 */
@SpringBootTest(properties = "spring.config.location=target/test-classes/")
@EmbeddedKafka(partitions = 1, topics = {QueueConsumer.REPLY_TOPIC,
        "coupon_period-new", "coupon_period-update", "currency-new", "currency-update",
        "currency-pair-securities-new", "currency-pair-securities-update", "currency-pair-securities-delete",
        "equity-security-new", "equity-security-update", "equity-security-delete",
        "fixed-income-cash-flow-new", "fixed-income-cash-flow-update",
        "fixed-income-security-new", "fixed-income-security-update", "fixed-income-security-delete",
        "listing-new", "listing-update", "listing-delete",
        "money-market-security-new", "money-market-security-update", "money-market-security-delete",
        "security-bond-gateway-request-new", "security-eqty-gateway-request-new",
        "money-gateway-market-security", "currency-pair-securities-gateway-new"})
public abstract class SecuritiesTestBase {

    // Started during class loading. Static fields initialize in textual order before the static
    // block runs, so GRID and SEED_IDS must stay above that block or the seeding calls would hit
    // null.
    protected static final HazelcastInstance GRID = TestGrid.start();
    protected static final Long COMPANY_ID = 70L;
    protected static final String COMPANY_UUID = "uuid-70";
    protected static final Long CURRENCY_PAIR_ID = 50L;
    protected static final Long USER_WITHOUT_ROLE = 999L;

    // incrementAndGet makes the first request id 2. Ids are unique only because this counter is
    // static and shared by every test in the JVM.
    private static final AtomicLong REQUEST_IDS = new AtomicLong(1);
    // Holds every reply read, including replies to other requests, so an answer drained while
    // waiting for a different id is still found later.
    private static final Map<Long, RequestInfoUpdate> REPLIES = new ConcurrentHashMap<>();
    // Seed ids start after 100. For example, BOND gets 101, EQTY 102, RATE 103, CRNC 104, ACTV
    // 105, BLKD 106, RUB 107 and USD 108.
    private static final AtomicLong SEED_IDS = new AtomicLong(100);
    // Created lazily in answer and kept for the whole JVM, so every test instance shares one reply
    // reader.
    private static Consumer<String, String> replies;

    static {
        dictionary("Map_InstrumentTypeDictionary", InstrumentTypeDictionary::new, "BOND", "EQTY", "RATE", "CRNC");
        dictionary("Map_WorkflowStatusDictionary", WorkflowStatusDictionary::new, "ACTV", "BLKD");
        dictionary("Map_CurrencyCodeDictionary", CurrencyCodeDictionary::new, "RUB", "USD");
        CurrencyPairDictionary pair = new CurrencyPairDictionary();
        pair.setId(CURRENCY_PAIR_ID);
        pair.setCode("USDRUB");
        pair.setBaseCurrency("USD");
        pair.setQuoteCurrency("RUB");
        put("Map_CurrencyPairDictionary", pair);
        // The markets get ids 60, 61 and 62 for mkrs, FOND and CURR.
        long id = 60;
        for (String code : List.of("mkrs", "FOND", "CURR")) {
            Market market = new Market();
            market.setId(id++);
            market.setCode(code);
            put("Map_Market", market);
        }
        Company company = new Company();
        company.setId(COMPANY_ID);
        company.setWorkflowStatus("ACTV");
        put("Map_Company", company);
        // Links company 70 to its UUID symbol value, so requests can refer to the company by that
        // value.
        CompanySymbols uuid = new CompanySymbols();
        uuid.setId(71L);
        uuid.setCompanyId(COMPANY_ID);
        uuid.setCompanySymbol("UUID");
        uuid.setCompanySymbolValue(COMPANY_UUID);
        put("Map_CompanySymbols", uuid);
    }

    @Autowired
    protected Producer<String, Object> producer;

    @Autowired
    private EmbeddedKafkaBroker broker;

    // Builds one row per code with maker and the next seed id, then stores it keyed by that id.
    private static void dictionary(String map, java.util.function.Supplier<? extends AbstractDictionary> maker,
                                   String... codes) {
        for (String code : codes) {
            AbstractDictionary row = maker.get();
            row.setId(SEED_IDS.incrementAndGet());
            row.setCode(code);
            put(map, row);
        }
    }

    // The key is the object's own id, and set replaces any row already stored under it.
    protected static void put(String map, TordenorObjectBase object) {
        GRID.getMap(map).set(object.getId(), object);
    }

    // Unchecked cast: it returns null for a missing id, and a wrong T fails only where the caller
    // uses the result.
    @SuppressWarnings("unchecked")
    protected static <T> T get(String map, Long id) {
        return (T) GRID.getMap(map).get(id);
    }

    /** The one row of {@code map} whose {@code field} equals {@code value}. */
    @SuppressWarnings("unchecked")
    protected static <T> T find(String map, String field, Comparable<?> value) {
        // Queries the map by predicate. Zero or several matches fail the test with a message
        // naming the map, field and value.
        IMap<Long, T> imap = GRID.getMap(map);
        List<T> found = List.copyOf(imap.values(com.hazelcast.query.Predicates.equal(field, value)));
        assertEquals(1, found.size(), map + " rows with " + field + "=" + value);
        return found.get(0);
    }

    /** Sends {@code payload} to {@code topic} as another part does and returns the program's answer. */
    protected RequestInfoUpdate send(String topic, Object payload, Long userId) throws Exception {
        // Each request gets a fresh id, and the reply is matched by that id.
        BaseRequest<Object> request = new BaseRequest<>();
        request.setId(REQUEST_IDS.incrementAndGet());
        request.setUserId(userId);
        request.setRequestPayload(payload);
        // Waiting on the send future makes sure the record was written before the reply wait
        // starts.
        producer.send(new ProducerRecord<>(topic, request)).get();
        return answer(request.getId());
    }

    // Sends with a null user id.
    protected RequestInfoUpdate send(String topic, Object payload) throws Exception {
        return send(topic, payload, null);
    }

    protected static void assertSuccess(RequestInfoUpdate answer) {
        // The answer's message is the failure text, so a refusal reason shows in the test report.
        assertEquals(Status.Success, answer.getStatus(), answer.getMessage());
    }

    /** The answer is an error whose message starts with the error's id, as the resolver writes it. */
    protected static void assertRefused(SecuritiesError error, RequestInfoUpdate answer) {
        assertEquals(Status.Error, answer.getStatus());
        assertNotNull(answer.getMessage());
        // For example, an error whose id is 12 needs a message beginning with "(12)".
        assertTrue(answer.getMessage().startsWith("(" + error.getId() + ")"), answer.getMessage());
    }

    // Synchronized because a KafkaConsumer must not be used from several threads at once, and the
    // shared map is filled here.
    private synchronized RequestInfoUpdate answer(Long id) throws Exception {
        if (replies == null) {
            // Reading from the earliest offset with a fixed group lets the first poll pick up
            // replies written before the consumer existed.
            replies = new KafkaConsumer<>(Map.of(
                    ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString(),
                    ConsumerConfig.GROUP_ID_CONFIG, "securities-test-replies",
                    ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest"),
                    new StringDeserializer(), new StringDeserializer());
            replies.subscribe(List.of(QueueConsumer.REPLY_TOPIC));
        }
        // Telling Jackson the payload type makes each reply's payload a RequestInfoUpdate rather
        // than a generic map.
        JavaType type = MessageMapper.MAPPER.getTypeFactory()
                .constructParametricType(BaseRequest.class, RequestInfoUpdate.class);
        // The loop ends once the id is present or 30 seconds after the call began. Each poll waits
        // at most 200 ms.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!REPLIES.containsKey(id) && System.currentTimeMillis() < deadline) {
            replies.poll(Duration.ofMillis(200)).forEach(record -> {
                try {
                    // A reply that cannot be parsed aborts the wait with IllegalStateException.
                    BaseRequest<RequestInfoUpdate> reply = MessageMapper.MAPPER.readValue(record.value(), type);
                    REPLIES.put(reply.getId(), reply.getRequestPayload());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        RequestInfoUpdate answer = REPLIES.get(id);
        // After a timeout the value is null, and the test fails naming the request id.
        assertNotNull(answer, "no answer to request " + id);
        return answer;
    }
}
