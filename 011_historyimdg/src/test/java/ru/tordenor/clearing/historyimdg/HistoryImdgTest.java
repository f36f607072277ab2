/*
 * Boots the history member against a freshly built PostgreSQL database and checks three things:
 * what startup puts into the search maps together with the storage flag, that search maps answer
 * range and equality predicates, and that full-history maps fetch rows by id on demand. The
 * seeding step runs once for the class and the tests only read, so all three share one data set.
 */
package ru.tordenor.clearing.historyimdg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.query.Predicates;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;
import ru.zennonia.classes.statics.data.misc.Session;
import ru.zennonia.classes.statics.data.register.ExecutionRegister;

/**
 * The history member as IMDGHistApplication starts it, on database clearing_test_011 built from
 * 012_imdg's schema, on its own port and group.
 */
@SpringBootTest(classes = IMDGHistApplication.class, properties = "spring.config.location=src/test/resources/config/")
class HistoryImdgTest {

    /**
     * Server URL without a database name; each connection appends either the maintenance database
     * postgres or the test database.
     */
    private static final String SERVER = "jdbc:postgresql://localhost:5432/";
    private static final String DB = "clearing_test_011";

    @Autowired
    @Qualifier("hazelcastInstanceImdg")
    private HazelcastInstance hz;

    /**
     * The seed must be in place before the member starts, because the first test checks what
     * startup already loaded rather than loading anything itself.
     */
    @BeforeAll
    static void createDatabase() throws Exception {
        // Connects to the postgres database, since a database cannot be dropped while connected to
        // it.
        try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
             Statement st = c.createStatement()) {
            // WITH (FORCE) ends other sessions on the old database, so a rerun after an aborted
            // run still starts from an empty one.
            st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            st.execute("CREATE DATABASE " + DB);
        }
        try (Connection c = DriverManager.getConnection(SERVER + DB, "postgres", "");
             Statement st = c.createStatement()) {
            ScriptUtils.executeSqlScript(c, new ClassPathResource("db/schema.sql"));
            // Two depo balance rows three days apart, so one falls inside the created range of the
            // second test and one falls outside it.
            st.execute("INSERT INTO depo_balance_register (id, created_at, company_id) VALUES "
                    + "(101, '2026-03-02 10:00', 1), (102, '2026-03-05 10:00', 1)");
            st.execute("INSERT INTO execution_register (id, trading_date, clearing_date, quantity) VALUES "
                    + "(201, '2026-03-01', '2026-03-02', 5), (202, '2026-03-04', '2026-03-05', 7)");
            st.execute("INSERT INTO execution_fond (id, trading_date) VALUES (301, '2026-03-02')");
            st.execute("INSERT INTO session (id, clearing_date, session_status) VALUES (401, '2026-03-02', 'OPEN')");
        }
    }

    @Test
    void startWarmsUpSearchMapsAndRaisesStorageFlag() {
        assertTrue(HazelcastHelper.imdgSystem_getStorageState(hz));
        // Both seeded depo_balance_register rows (101 and 102) and the single execution_fond row
        // are expected in their search maps.
        assertEquals(2, hz.getMap("Map_SearchDepoBalanceRegister").size());
        assertEquals(1, hz.getMap("Map_SearchExecutionFond").size());
        assertEquals(0, hz.getMap("Map_ExecutionRegister").size(), "full-history maps preload nothing");
    }

    @Test
    void searchMapsAnswerTheHistoryConditions() {
        // 004's CreatedFrom/CreatedTo conditions on the created instant
        Set<Long> byCreated = hz.<Long, Object>getMap("Map_SearchDepoBalanceRegister").keySet(Predicates.and(
                Predicates.greaterEqual("created", Instant.parse("2026-03-01T00:00:00Z")),
                Predicates.lessThan("created", Instant.parse("2026-03-03T00:00:00Z"))));
        // Row 101 (created 2026-03-02) is inside [2026-03-01, 2026-03-03); row 102 (2026-03-05)
        // lies past the exclusive upper bound.
        assertEquals(Set.of(101L), byCreated);
        // the execution-register subscription filters by clearing date over execution_register ids
        Set<Long> byClearingDate = hz.<Long, Object>getMap("Map_SearchExecutionRegister").keySet(
                Predicates.equal("clearingDate", LocalDate.parse("2026-03-05")));
        // Only row 202 has clearing date 2026-03-05; row 201 clears on 2026-03-02.
        assertEquals(Set.of(202L), byClearingDate);
    }

    @Test
    void fullHistoryMapsLoadRowsById() {
        IMap<Long, ExecutionRegister> registers = hz.getMap("Map_ExecutionRegister");
        // Map_ExecutionRegister starts empty, so this get has to read row 202 by id, whose
        // quantity was seeded as 7.
        assertEquals(7, registers.get(202L).getQuantity().intValue());
        IMap<Long, Session> sessions = hz.getMap("Map_Session");
        assertEquals("OPEN", sessions.get(401L).getSessionStatus());
        assertNull(sessions.get(999L), "unknown id");
    }
}
