/*
 * Gives every test class one Spring Boot context with an embedded single-partition broker and a
 * grid run inside the JVM. The grid is seeded once, when the class is first initialised, through a
 * short-lived client of its own. Subclasses insert their own fixtures through map(), hand requests
 * straight to a consumer with send, ok or refused, and read what went out on a topic with sentTo.
 * The grid and broker are shared by all tests, so tests compare topic sizes before and after an
 * action rather than absolute counts, and each test uses its own company and group ids.
 */
package ru.tordenor.clearing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.RequestInfoUpdate;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.platform.messaging.service.Topics;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.iml.hazelcast.config.HazelcastClientParams;
import ru.tordenor.platform.imdg.iml.hazelcast.service.HazelcastService;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;

/**
 * One Spring context for all tests of the part: the in-JVM grid (with the markets that the session flows read at
 * start and the depository transit account, the rouble) and the embedded broker. Requests go to the handler registered for their topic.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1)
abstract class ClearingTestBase {

    static {
        // The client built below takes the member addresses from the system property named by
        // TestGrid, and uses the grid's group name as both login and password.
        TestGrid.start();
        HazelcastClientParams p = new HazelcastClientParams();
        p.setClusterMembers(System.getProperty(TestGrid.MEMBERS_PROPERTY));
        p.setLogin(TestGrid.GROUP);
        p.setPassword(TestGrid.GROUP);
        // A standalone client, separate from the context's provider, used only for seeding;
        // waitAvailable blocks until it can reach the cluster, so no insert runs against an
        // unreachable grid.
        HazelcastService hz = new HazelcastService(Executors.newSingleThreadExecutor(), Executors.newSingleThreadExecutor(), p);
        hz.waitAvailable();
        Imdg<Market> markets = hz.getImdg("Map_Market", Market.class);
        // Each row is market code, section and market type; three markets are seeded, one of each
        // combination the session flows read.
        for (String[] m : new String[][]{{"PRMR", "FOND", "PRMR"}, {"TQBR", "FOND", "SCND"}, {"CETS", "CURR", "SCND"}}) {
            Market market = new Market();
            market.setCode(m[0]);
            market.setSection(m[1]);
            market.setMarketType(m[2]);
            markets.insert(market);
        }
        // The depository transit account belongs to company 1, is active and has processing sign
        // ALWD; tests that use sender id 1 rely on this company.
        Account dtrn = new Account();
        dtrn.setAccount("DTRN0001");
        dtrn.setAccountType("DTRN");
        dtrn.setStatus(AccountStatus.ACTIVE.getKey());
        dtrn.setProcessingSign("ALWD");
        dtrn.setCompanyId(1L);
        hz.getImdg("Map_Account", Account.class).insert(dtrn);
        Currency rub = new Currency();
        rub.setCurrencyCode("RUB");
        hz.getImdg("Map_Currency", Currency.class).insert(rub);
        // Only the seeding client is shut down; the entries live in the grid members, which the
        // context's ImdgProvider reaches later.
        hz.destroy();
    }

    @Autowired
    ImdgProvider imdgProvider;
    @Autowired
    EmbeddedKafkaBroker broker;

    /** All requests sent so far to {@code topic}, as text (the senders wait for the broker's acknowledgement). */
    List<String> sentTo(String topic) {
        // A fresh group id from nanoTime and auto-commit "false" leave no committed offsets
        // behind, so every call reads the topic from its first record.
        Map<String, Object> props = KafkaTestUtils.consumerProps("test-" + System.nanoTime(), "false", broker);
        try (Consumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            // Every partition is assigned directly instead of subscribing, so reading starts
            // without waiting for a group rebalance.
            List<TopicPartition> partitions = consumer.partitionsFor(topic).stream()
                    .map(p -> new TopicPartition(topic, p.partition())).collect(Collectors.toList());
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            // End offsets are fixed before reading; records produced while the loop runs, past
            // those offsets, are not returned, and an empty topic returns an empty list at once.
            Map<TopicPartition, Long> end = consumer.endOffsets(partitions);
            List<String> values = new ArrayList<>();
            while (partitions.stream().anyMatch(p -> consumer.position(p) < end.get(p))) {
                consumer.poll(Duration.ofMillis(100)).forEach(r -> values.add(r.value()));
            }
            return values;
        }
    }

    <T extends TordenorObjectBase> Imdg<T> map(String name, Class<T> type) {
        return imdgProvider.getImdg(name, type);
    }

    /** Opens today's trading window (STRS at midnight, ETRS at the day's end) in Map_PlannerAllToday; close() removes it. */
    AutoCloseable tradingDay() {
        Imdg<PlannerAllToday> planner = map("Map_PlannerAllToday", PlannerAllToday.class);
        List<PlannerAllToday> entries = new ArrayList<>();
        for (Object[] t : new Object[][]{{"STRS", LocalTime.MIN}, {"ETRS", LocalTime.MAX}}) {
            PlannerAllToday p = new PlannerAllToday();
            p.setTask((String) t[0]);
            p.setTaskTime((LocalTime) t[1]);
            p.setTaskStatus("ACTV");
            planner.insert(p);
            entries.add(p);
        }
        // close deletes exactly the two entries it inserted, so the trading window does not
        // outlive the try block that opened it.
        return () -> entries.forEach(planner::delete);
    }

    RequestInfoUpdate send(QueueConsumer service, String topic, Object payload) {
        // Returns the handler's answer for the topic; ok and refused both allow for a null answer.
        return Topics.send(service, topic, payload);
    }

    void ok(QueueConsumer service, String topic, Object payload) {
        RequestInfoUpdate answer = send(service, topic, payload);
        // Passes when there is no answer or its message is null; the topic name is the failure
        // text, naming the step that failed.
        assertEquals(null, answer == null ? null : answer.getMessage(), topic);
    }

    RequestInfoUpdate refused(QueueConsumer service, String topic, Object payload) {
        RequestInfoUpdate answer = send(service, topic, payload);
        // A null answer fails here too, since null is not Status.Error; the answer is returned so
        // a caller can inspect it further.
        assertEquals(Status.Error, answer == null ? null : answer.getStatus(), topic);
        return answer;
    }
}
