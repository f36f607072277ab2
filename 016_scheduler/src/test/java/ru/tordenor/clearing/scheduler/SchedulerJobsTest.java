/*
 * Runs the scheduler end to end against a Hazelcast grid member and an embedded Kafka broker. Each
 * test publishes a BaseRequest with send, then waits in answer for the reply carrying the same id;
 * await also collects commands from the launcher topics. A static block stores an Admin role
 * session for ADMIN and dictionary rows for CSDP, ACTV and Workday before any request goes out.
 * Every read goes through one lazily created consumer and the SEEN map, so a message polled while
 * waiting for another key stays there for a later call. All tests share one grid, so checks count
 * matching records or compare before and after, and never assume an empty map.
 */
package ru.tordenor.clearing.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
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
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.query.Predicates;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.ClearingCalendarNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.PlannerTemplateNewRequest;
import ru.tordenor.clearing.platform.messaging.serialization.MessageMapper;
import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.platform.messaging.service.Status;
import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.scheduler.PlannerTemplate;
import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.zennonia.platform.dictionary.AbstractDictionary;
import ru.zennonia.platform.dictionary.DayStatusDictionary;
import ru.zennonia.platform.dictionary.TaskDictionary;
import ru.zennonia.platform.dictionary.TaskStatusDictionary;

/**
 * The whole program on an in-JVM grid member and an embedded broker: requests go to the topics 004 sends
 * them to, answers come back on the reply topic, launcher commands on the task's topic.
 */
@SpringBootTest(properties = "spring.config.location=target/test-classes/")
@EmbeddedKafka(partitions = 1, topics = {QueueConsumer.REPLY_TOPIC, "launcher-new", "launcher-SCLR", "launcher-CSDP",
        "planner-new", "planner-update", "planner-delete", "planner-template-new", "planner-template-update",
        "planner-template-delete", "clearing-calendar-new", "clearing-calendar-update", "clearing-calendar-delete"})
class SchedulerJobsTest {

    // Started when the class loads, so it already exists when the static block below seeds it, and
    // every test reads and writes this same member.
    static final HazelcastInstance GRID = TestGrid.start();
    // Put on every request by send and on the seeded role session, so the two must stay equal for
    // requests to be sent as the Admin user.
    static final Long ADMIN = 5L;
    // One counter for both request ids and dictionary row ids; it increments before use, so the
    // first id handed out is 1001, above the fixed key 1 of the role session.
    static final AtomicLong IDS = new AtomicLong(1000);
    // Messages polled but not yet claimed. Reply-topic messages are keyed as topic plus "#" plus
    // the message id; launcher messages are keyed by topic alone, so a newer one replaces an older
    // one.
    static final Map<String, JsonNode> SEEN = new ConcurrentHashMap<>();

    static {
        // A single active Admin session for ADMIN, stored under key 1.
        UserRoleSession role = new UserRoleSession();
        role.setId(1L);
        role.setUserId(ADMIN);
        role.setUserRole("Admin");
        role.setStatus("ACTV");
        GRID.getMap("Map_UserRoleSession").set(1L, role);
        // Seeds exactly the codes the tests use as task, task status and day status.
        dictionary("Map_TaskDictionary", new TaskDictionary(), "CSDP");
        dictionary("Map_TaskStatusDictionary", new TaskStatusDictionary(), "ACTV");
        dictionary("Map_DayStatusDictionary", new DayStatusDictionary(), "Workday");
    }

    @Autowired
    Producer<String, Object> producer;
    @Autowired
    EmbeddedKafkaBroker broker;
    // Static because JUnit makes a new test instance per method, so one consumer and its offsets
    // carry across tests; it is built in await because the broker address comes from an injected
    // field.
    static Consumer<String, String> out;

    // Gives the row a fresh id from IDS, sets only its code, and stores it in the named map under
    // that id.
    static void dictionary(String map, AbstractDictionary row, String code) {
        row.setId(IDS.incrementAndGet());
        row.setCode(code);
        GRID.getMap(map).set(row.getId(), row);
    }

    @Test
    void plannerEntryForTodayIsSentOnItsTopicAtItsTime() throws Exception {
        PlannerNewRequest planner = new PlannerNewRequest();
        planner.setClearingDate(LocalDate.now());
        planner.setTask("CSDP");
        planner.setTaskStatus("ACTV");
        // Five seconds ahead of now, well inside the 20 seconds that await waits on launcher-CSDP.
        planner.setTaskTime(LocalTime.now().plusSeconds(5));
        assertEquals("Success", answer(send("planner-new", planner)).get("status").asText());
        // The launcher key is the topic alone, so this returns and removes whichever launcher-CSDP
        // message was stored last.
        JsonNode command = await("launcher-CSDP", 20);
        assertEquals("CSDP", command.at("/requestPayload/taskName").asText());

        // Reuses the same payload with only the task cleared, so the only refusal expected is
        // EmptyRequiredValue.
        planner.setTask(null);
        assertRefused(ValidationError.EmptyRequiredValue, answer(send("planner-new", planner)));
    }

    @Test
    void launcherNewIsRelayedToTheTaskTopic() throws Exception {
        LauncherCommandRequest launch = new LauncherCommandRequest();
        launch.setTaskName("SCLR");
        launch.setUserId(ADMIN);
        // The returned request id is used twice: to find the reply, and to check that the relayed
        // command on launcher-SCLR carries the same id.
        long id = send("launcher-new", launch);
        assertEquals("Success", answer(id).get("status").asText());
        assertEquals(id, await("launcher-SCLR", 20).get("id").asLong());
        // Exactly one launcher record for SCLR is expected; no other test here launches SCLR.
        assertEquals(1, GRID.getMap("Map_Launcher").values(Predicates.equal("task", "SCLR")).size());

        // An unknown task name must be refused, with the name quoted in the message.
        launch.setTaskName("NOPE");
        JsonNode refused = answer(send("launcher-new", launch));
        assertEquals(Status.Error.name(), refused.get("status").asText());
        assertTrue(refused.get("message").asText().contains("NOPE"));
    }

    @Test
    void templateIsStoredAndAnUnknownOneIsRefused() throws Exception {
        PlannerTemplateNewRequest template = new PlannerTemplateNewRequest();
        template.setTask("CSDP");
        template.setTaskStatus("ACTV");
        template.setTaskTime(LocalTime.of(23, 59));
        assertEquals("Success", answer(send("planner-template-new", template)).get("status").asText());
        // The count of exactly one depends on no other test storing a template at 23:59.
        assertEquals(1, GRID.getMap("Map_PlannerTemplate").values(Predicates.equal("taskTime", LocalTime.of(23, 59))).size());

        PlannerTemplateUpdateRequest update = new PlannerTemplateUpdateRequest();
        // An id that no test stores, so the update must fail with RecordNotFound.
        update.setId(424242L);
        assertRefused(ValidationError.RecordNotFound, answer(send("planner-template-update", update)));
    }

    @Test
    void templateMovedToAnEarlierTimeNoLongerFiresAtItsOldTime() throws Exception {
        // Today is stored as a Workday before the template is created.
        ClearingCalendarNewRequest today = new ClearingCalendarNewRequest();
        today.setClearingDate(LocalDate.now());
        today.setDayStatus("Workday");
        assertEquals("Success", answer(send("clearing-calendar-new", today)).get("status").asText());
        // Baseline number of CSDP launcher records, taken before the template exists.
        int launched = GRID.getMap("Map_Launcher").values(Predicates.equal("task", "CSDP")).size();
        PlannerTemplateNewRequest template = new PlannerTemplateNewRequest();
        template.setTask("CSDP");
        template.setTaskStatus("ACTV");
        // Example: at 10:00:00 the template is due at 10:00:04. After the update to midnight and
        // the six-second sleep, the clock is past 10:00:06, so the old time has gone by with no
        // launch.
        template.setTaskTime(LocalTime.now().plusSeconds(4));
        assertEquals("Success", answer(send("planner-template-new", template)).get("status").asText());

        PlannerTemplateUpdateRequest update = new PlannerTemplateUpdateRequest();
        // The template is found by its exact taskTime, which includes the sub-second part of
        // now(), so the match picks out the one just created.
        update.setId(((PlannerTemplate) GRID.getMap("Map_PlannerTemplate")
                .values(Predicates.equal("taskTime", template.getTaskTime())).iterator().next()).getId());
        update.setTask("CSDP");
        update.setTaskStatus("ACTV");
        update.setTaskTime(LocalTime.MIDNIGHT);
        assertEquals("Success", answer(send("planner-template-update", update)).get("status").asText());
        Thread.sleep(6000);
        assertEquals(launched, GRID.getMap("Map_Launcher").values(Predicates.equal("task", "CSDP")).size());
    }

    @Test
    void calendarDayIsStoredAndAPastDayIsRefused() throws Exception {
        ClearingCalendarNewRequest day = new ClearingCalendarNewRequest();
        // Thirty days ahead is a future date, so the add must succeed and exactly one row with
        // that date is expected.
        day.setClearingDate(LocalDate.now().plusDays(30));
        day.setDayStatus("Workday");
        assertEquals("Success", answer(send("clearing-calendar-new", day)).get("status").asText());
        assertEquals(1, GRID.getMap("Map_ClearingCalendar")
                .values(Predicates.equal("clearingDate", LocalDate.now().plusDays(30))).size());

        // Yesterday must be refused as TaskForPastDate.
        day.setClearingDate(LocalDate.now().minusDays(1));
        assertRefused(ValidationError.TaskForPastDate, answer(send("clearing-calendar-new", day)));
    }

    // Matches on the numeric error id in the message text, not on the whole text, and prints the
    // full answer if the check fails.
    static void assertRefused(ValidationError error, JsonNode answer) {
        assertEquals(Status.Error.name(), answer.get("status").asText());
        assertTrue(answer.get("message").asText().contains(String.valueOf(error.getId())), answer.toString());
    }

    // Wraps the payload in a BaseRequest with a fresh id and ADMIN. It blocks on get() until the
    // broker acknowledges the send, then returns the id, which is the key for matching the reply.
    long send(String topic, Object payload) throws Exception {
        BaseRequest<Object> request = new BaseRequest<>();
        request.setId(IDS.incrementAndGet());
        request.setUserId(ADMIN);
        request.setRequestPayload(payload);
        producer.send(new ProducerRecord<>(topic, request)).get();
        return request.getId();
    }

    // Waits up to 30 seconds for the reply keyed by this request id and returns only its
    // requestPayload node.
    JsonNode answer(long id) throws Exception {
        return await(QueueConsumer.REPLY_TOPIC + "#" + id, 30).get("requestPayload");
    }

    /** The next message of {@code topic} (reply topic: the answer to one id), read from the beginning. */
    synchronized JsonNode await(String key, int seconds) throws Exception {
        // Offsets reset to earliest under a fixed group, so a message that arrived before the
        // first subscribe is still read.
        if (out == null) {
            out = new KafkaConsumer<>(Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, broker.getBrokersAsString(),
                    ConsumerConfig.GROUP_ID_CONFIG, "scheduler-test-reader",
                    ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest"), new StringDeserializer(), new StringDeserializer());
            // Only these three topics are read; awaiting any other topic times out.
            out.subscribe(List.of(QueueConsumer.REPLY_TOPIC, "launcher-SCLR", "launcher-CSDP"));
        }
        // Multiplies by a long so the millisecond arithmetic stays in long.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        // Stops as soon as the key is present or the deadline passes. Each poll can wait 200 ms,
        // so the wait can run past the deadline by about that much.
        while (!SEEN.containsKey(key) && System.currentTimeMillis() < deadline) {
            for (var record : out.poll(Duration.ofMillis(200))) {
                JsonNode message = MessageMapper.MAPPER.readTree(record.value());
                // Reply keys include the message id, so replies to different requests do not
                // replace each other.
                SEEN.put(record.topic().equals(QueueConsumer.REPLY_TOPIC)
                        ? record.topic() + "#" + message.get("id").asLong() : record.topic(), message);
            }
        }
        // Removing the entry means a message is returned at most once; if nothing arrived, the
        // assertion names the key.
        JsonNode message = SEEN.remove(key);
        assertNotNull(message, "nothing on " + key);
        return message;
    }
}
