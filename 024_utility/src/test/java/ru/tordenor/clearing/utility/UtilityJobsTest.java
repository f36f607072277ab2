/*
 * Boots the utility program against an in-JVM grid member and an embedded broker, and sends each
 * kind of request to its topic through the context's producer. Because the handlers answer
 * nothing, each test waits on the grid maps for the effect. send wraps a payload in a BaseRequest
 * with a fresh id. one waits until exactly one row of a map matches a field and returns it.
 * eventually polls a supplier every 100 ms for up to 60 s.
 */
package ru.tordenor.clearing.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.context.EmbeddedKafka;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.query.Predicates;

import ru.tordenor.clearing.platform.messaging.domain.BaseRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.KeyRateNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.KeyRateUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.NotificationUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.PairSdfRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserAuthRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserLogoutRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserSettingsUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.utilities.UserUpdateRequest;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.misc.KeyRate;
import ru.zennonia.classes.statics.data.misc.Notification;
import ru.zennonia.classes.statics.data.register.PairSdf;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.zennonia.classes.statics.data.sdf.SDf02;
import ru.zennonia.classes.statics.data.user.User;
import ru.zennonia.classes.statics.data.user.UserConnect;
import ru.zennonia.classes.statics.data.user.UserRoleSession;
import ru.zennonia.classes.statics.data.user.UserSettings;

/**
 * The whole program on an in-JVM grid member and an embedded broker: each request goes to the topic its
 * sender uses; these handlers answer nothing, so the result is read from the grid.
 */
@SpringBootTest(properties = "spring.config.location=target/test-classes/")
@EmbeddedKafka(partitions = 1, topics = {"notification-new", "notification-update", "user-auth-success", "user-update",
        "user-logout-success", "user-settings-update", "pair-sdf", "launcher-CSDP", "key-rate-new", "key-rate-update",
        "key-rate-delete", "clearing-notification-feedback", "account-notification-feedback"})
class UtilityJobsTest {

    // One grid member for the whole class; tests read and seed its maps directly.
    static final HazelcastInstance GRID = TestGrid.start();
    // Every request sent gets the next id from here, so the first is 1001 and ids never repeat
    // across tests.
    static final AtomicLong IDS = new AtomicLong(1000);

    @Autowired
    Producer<String, Object> producer;

    @Test
    void notificationIsStoredAndItsUpdateFedBack() throws Exception {
        NotificationNewRequest note = new NotificationNewRequest();
        note.setObjectType("STATEMENT");
        note.setComment("statement ready");
        send("notification-new", note, 1L);
        // Waits for the single stored notification; a new one starts in PEND.
        Notification stored = one("Map_Notification", "comment", "statement ready");
        assertEquals("PEND", stored.getNotificationStatus());

        NotificationUpdateRequest update = new NotificationUpdateRequest();
        update.setId(stored.getId());
        update.setNotificationStatus("ACPT");
        send("notification-update", update, 7L);
        eventually(() -> ((Notification) GRID.getMap("Map_Notification").get(stored.getId())).getNotificationStatus(), "ACPT");
        // The update must also leave at least one entry in Map_RequestInfo.
        eventually(() -> GRID.getMap("Map_RequestInfo").size() > 0, true);
    }

    @Test
    void userSignsInIsUpdatedAndSignsOut() throws Exception {
        UserAuthRequest auth = new UserAuthRequest();
        auth.setUsername("ann");
        auth.setEmail("ann@example.org");
        // NoSuchRole must get no role session, so only Admin and Security appear in the expected
        // string.
        auth.setRoles(List.of("Admin", "Security", "NoSuchRole"));
        auth.setTime(Instant.now());
        send("user-auth-success", auth, null);
        User user = one("Map_User", "identifier", "ann");
        // The roles string lists each role as name=status, sorted by role name, each followed by a
        // space.
        eventually(() -> roles(user.getId()), "Admin=ACTV Security=ACTV ");
        eventually(() -> this.<UserConnect>one("Map_UserConnect", "userId", user.getId()).getConnectionState(), "Connected");

        UserUpdateRequest update = new UserUpdateRequest();
        update.setUsername("ann");
        update.setRoles(List.of("Security"));
        send("user-update", update, null);
        // Dropping Admin from the user's roles turns its session to BLKD instead of removing it.
        eventually(() -> roles(user.getId()), "Admin=BLKD Security=ACTV ");

        UserLogoutRequest logout = new UserLogoutRequest();
        logout.setUsername("ann");
        logout.setTime(Instant.now());
        send("user-logout-success", logout, null);
        eventually(() -> this.<UserConnect>one("Map_UserConnect", "userId", user.getId()).getConnectionState(), "Disconnected");
    }

    @Test
    void userSettingsAreKeptOncePerUser() throws Exception {
        UserSettingsUpdateRequest settings = new UserSettingsUpdateRequest();
        settings.setUserId(55L);
        settings.setVersion("1");
        settings.setJson("{}");
        send("user-settings-update", settings, 55L);
        one("Map_UserSettings", "userId", 55L);
        // The same request is resent with version 2.
        settings.setVersion("2");
        send("user-settings-update", settings, 55L);
        // one waits for exactly one row, so a second settings row for user 55 would make this time
        // out; the single row must show the new version.
        eventually(() -> this.<UserSettings>one("Map_UserSettings", "userId", 55L).getVersion(), "2");
    }

    @Test
    void outFileCompletesThePairOfItsInFile() throws Exception {
        SDf01 in = new SDf01();
        in.setId(501L);
        in.setGenerationId(9001L);
        // The in and out files are put straight into the grid; out.inSDfId links them.
        GRID.getMap("Map_SDf01").set(in.getId(), in);
        SDf02 out = new SDf02();
        out.setId(502L);
        out.setGenerationId(9002L);
        out.setInSDfId(in.getId());
        GRID.getMap("Map_SDf02").set(out.getId(), out);

        // DF-01 with generation 9001 matches the in file and opens its pair.
        send("pair-sdf", pair("DF-01", 9001L, "in.dbf"), null);
        one("Map_PairSdf", "inSDf", "in.dbf");
        // The DF-99 request goes on the same one-partition topic ahead of DF-02, so by the time
        // the pair completes it has been handled, and the final check can count pairs naming
        // unknown.dbf.
        send("pair-sdf", pair("DF-99", 9003L, "unknown.dbf"), null);
        send("pair-sdf", pair("DF-02", 9002L, "out.dbf"), null);
        eventually(() -> this.<PairSdf>one("Map_PairSdf", "inSDf", "in.dbf").getOutSDf(), "out.dbf");
        assertEquals(0, GRID.getMap("Map_PairSdf").values(Predicates.equal("outSDf", "unknown.dbf")).size());
    }

    @Test
    void sdfPairCheckNotifiesWhenTheDayHasNoPairs() throws Exception {
        LauncherCommandRequest command = new LauncherCommandRequest();
        command.setTaskName("CSDP");
        // With no pairs for the day, the CSDP launcher command must raise one HIGH-priority
        // notification of type RGST.
        send("launcher-CSDP", command, 0L);
        Notification note = one("Map_Notification", "objectType", "RGST");
        assertEquals("HIGH", note.getPriority());
    }

    @Test
    void keyRateIsAddedChangedAndDeleted() throws Exception {
        KeyRateNewRequest rate = new KeyRateNewRequest();
        rate.setStartDate(LocalDate.now());
        rate.setDocument("order 1");
        rate.setKeyRate(new BigDecimal("16.00"));
        send("key-rate-new", rate, 1L);
        KeyRate stored = one("Map_KeyRate", "document", "order 1");
        assertEquals("ACTV", stored.getWorkflowStatus());

        KeyRateUpdateRequest unknown = new KeyRateUpdateRequest();
        unknown.setId(424242L);
        // An update for an id that does not exist is sent first; the later check asserts it
        // created no rate.
        send("key-rate-update", unknown, 1L);
        KeyRateUpdateRequest update = new KeyRateUpdateRequest();
        update.setId(stored.getId());
        update.setDocument("order 1");
        update.setKeyRate(new BigDecimal("15.50"));
        send("key-rate-update", update, 1L);
        // BigDecimal.equals compares scale, so the stored rate must be 15.50 and not 15.5.
        eventually(() -> ((KeyRate) GRID.getMap("Map_KeyRate").get(stored.getId())).getRate(), new BigDecimal("15.50"));
        assertNull(GRID.getMap("Map_KeyRate").get(424242L));

        CommonDeleteRequest delete = new CommonDeleteRequest();
        delete.setId(stored.getId());
        send("key-rate-delete", delete, 1L);
        eventually(() -> GRID.getMap("Map_KeyRate").containsKey(stored.getId()), false);
    }

    static PairSdfRequest pair(String table, Long generationId, String file) {
        PairSdfRequest request = new PairSdfRequest();
        request.setTableSDf(table);
        request.setGenerationId(generationId);
        request.setFileNameSDf(file);
        return request;
    }

    // Builds a string such as "Admin=BLKD Security=ACTV " from the user's role sessions, sorted by
    // role name.
    static String roles(Long userId) {
        StringBuilder roles = new StringBuilder();
        GRID.<Long, UserRoleSession>getMap("Map_UserRoleSession").values(Predicates.equal("userId", userId)).stream()
                .sorted(java.util.Comparator.comparing(UserRoleSession::getUserRole))
                .forEach(r -> roles.append(r.getUserRole()).append('=').append(r.getStatus()).append(' '));
        return roles.toString();
    }

    // userId may be null; get() blocks until the broker acknowledges the send.
    void send(String topic, Object payload, Long userId) throws Exception {
        BaseRequest<Object> request = new BaseRequest<>();
        request.setId(IDS.incrementAndGet());
        request.setUserId(userId);
        request.setRequestPayload(payload);
        producer.send(new ProducerRecord<>(topic, request)).get();
    }

    /** The one row of {@code map} whose {@code field} equals {@code value}, once it is there. */
    @SuppressWarnings("unchecked")
    <T> T one(String map, String field, Comparable<?> value) {
        // The supplier runs the query again on each call, so both the wait and the fetch see
        // current rows.
        Supplier<Collection<Object>> rows = () -> GRID.getMap(map).values(Predicates.equal(field, value));
        eventually(() -> rows.get().size(), 1);
        // The cast is unchecked; a wrong T fails only where the caller uses the result.
        return (T) rows.get().iterator().next();
    }

    // Polls for up to 60 000 ms. A RuntimeException from the supplier counts as not yet, for
    // example a cast or call on a row that is still missing.
    static <V> void eventually(Supplier<V> actual, V expected) {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            try {
                if (expected.equals(actual.get())) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // the row is not there yet
            }
            // Sleeps 100 000 000 ns, that is 100 ms, between tries.
            java.util.concurrent.locks.LockSupport.parkNanos(100_000_000L);
        }
        // One last call after the deadline gives a normal assertion message, or lets the
        // supplier's exception propagate.
        assertEquals(expected, actual.get());
    }
}
