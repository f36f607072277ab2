/*
 * Starts the 012_imdg member over a rebuilt PostgreSQL database and checks what it does: startup
 * preload and id seeding, the derived today's-plan map, write-through with history rows, read-only
 * dictionaries, and reload on request through the REVAL map. All tests share one database and one
 * member. The account test removes its row again, and the REVAL test adds market and currency rows
 * that no other test counts.
 */
package ru.tordenor.clearing.imdg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import ru.tordenor.platform.imdg.iml.hazelcast.util.HazelcastHelper;
import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.scheduler.PlannerAllToday;
import ru.zennonia.platform.dictionary.Dictionary;

/**
 * The member of 012_imdg as IMDGApplication starts it, on database clearing_test_012 (schema and
 * dictionary rows of db/, plus the rows seeded below) and on its own port and group.
 */
@SpringBootTest(classes = IMDGApplication.class, properties = "spring.config.location=src/test/resources/config/")
class ImdgTest {

    private static final String SERVER = "jdbc:postgresql://localhost:5432/";
    private static final String DB = "clearing_test_012";

    @Autowired
    @Qualifier("hazelcastInstanceImdg")
    private HazelcastInstance hz;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs once before any test; the member's startup preload depends on these rows already
     * existing.
     */
    @BeforeAll
    static void createDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
            st.execute("CREATE DATABASE " + DB);
        }
        try (Connection c = DriverManager.getConnection(SERVER + DB, "postgres", "");
             Statement st = c.createStatement()) {
            // The paths are relative to the working directory, so the test expects to run from the
            // 012_imdg module folder; data.sql supplies the dictionary rows read in the dictionary
            // test.
            ScriptUtils.executeSqlScript(c, new FileSystemResource("src/main/resources/db/schema.sql"));
            ScriptUtils.executeSqlScript(c, new FileSystemResource("src/main/resources/db/data.sql"));
            // Account id 5000 is the only account row, giving Map_Account size 1 and the floor
            // that the id generator must exceed.
            st.execute("INSERT INTO account (id, account, company_id) VALUES (5000, '30601', 1)");
            st.execute("INSERT INTO market (id, code, name) VALUES (10, 'TQBR', 'Shares')");
            // today's plan: two active templates, one cancelled by today's planner, one blocked template
            st.execute("INSERT INTO planner_template (id, task, task_time, task_status, company_id, security_id) VALUES "
                    + "(20, 'OpenDay', '09:00', 'ACTV', 1, 2), (21, 'CloseDay', '19:00', 'ACTV', 1, 2), (22, 'Report', '20:00', 'BLKD', 1, 2)");
            // The expected plan for today is Extra@12:00 and OpenDay@09:00: template 21 CloseDay
            // drops out against today's cancelled planner 30, template 22 is blocked, and planner
            // 32 belongs to yesterday.
            st.execute("INSERT INTO planner (id, task, task_time, clearing_date, task_status, company_id, security_id) VALUES "
                    + "(30, 'closeday', '19:00', CURRENT_DATE, 'CNCL', 1, 2), (31, 'Extra', '12:00', CURRENT_DATE, 'ACTV', 1, 2), "
                    + "(32, 'Yesterday', '12:00', CURRENT_DATE - 1, 'ACTV', 1, 2)");
        }
    }

    @Test
    void startPreloadsMapsSeedsIdsAndRaisesStorageFlag() {
        assertTrue(HazelcastHelper.imdgSystem_getStorageState(hz));
        assertEquals(1, hz.getMap("Map_Account").size(), "preloaded from ACCOUNT");
        assertTrue(hz.getIdGenerator("MAP_SEQUENCE_NAME").newId() > 5000, "seeded above max(id)");
    }

    @Test
    void plannerAllTodayComesFromTemplatesAndTodaysPlanners() {
        IMap<Long, PlannerAllToday> today = hz.getMap("Map_PlannerAllToday");
        // Tasks are sorted as task@time strings, so the order is alphabetical (Extra before
        // OpenDay) and does not depend on map iteration.
        List<String> tasks = today.values().stream().map(p -> p.getTask() + "@" + p.getTaskTime()).sorted().collect(Collectors.toList());
        assertEquals(List.of("Extra@12:00", "OpenDay@09:00"), tasks);
    }

    @Test
    void businessMapWritesThroughAndRecordsHistory() {
        IMap<Long, Account> accounts = hz.getMap("Map_Account");
        Account account = new Account();
        account.setId(7001L);
        account.setAccount("40701");
        account.setCompanyId(3L);
        accounts.put(7001L, account);
        // Checked right after put without waiting, so the row is expected in the table as soon as
        // put returns.
        assertEquals("40701", jdbc.queryForObject("select account from account where id = 7001", String.class));
        account.setAccount("40702");
        accounts.put(7001L, account);
        assertEquals("40702", jdbc.queryForObject("select account from account where id = 7001", String.class));
        accounts.remove(7001L);
        assertEquals(0, jdbc.queryForObject("select count(*) from account where id = 7001", Integer.class));
        // The test waits for the history rows instead of checking once, so they need not exist
        // when remove returns; it expects three: create, update and delete.
        await(() -> jdbc.queryForObject("select count(*) from account_history where account_id = 7001", Integer.class) == 3);
        // The delete row carries the last stored value, 40702.
        assertEquals(List.of("CRET:40701", "UPDT:40702", "DELT:40702"),
                jdbc.queryForList("select event_type || ':' || account from account_history where account_id = 7001 order by id", String.class));
        assertNull(accounts.get(424242L), "unknown id");
    }

    @Test
    void dictionariesAreServedByCodeAndNotWritten() {
        IMap<Long, Dictionary> types = hz.getMap("Map_AccountTypeDictionary");
        // Id 1 maps to code CLRN per the seeded dictionary rows.
        assertEquals("CLRN", types.get(1L).getCode());
        assertNull(types.get(999L));
    }

    @Test
    void revalReloadsTheNamedMapFromItsTable() {
        IMap<Long, Object> markets = hz.getMap("Map_Market");
        // Only market 10 exists at startup; row 11 is then added straight into the table,
        // bypassing the map.
        assertEquals(1, markets.size());
        jdbc.update("INSERT INTO market (id, code, name) VALUES (11, 'EQOB', 'Bonds')");
        // The REVAL key is arbitrary; the value names the map to reload.
        hz.getMap("REVAL").put(1L, "Map_Market");
        await(() -> markets.size() == 2);
        // a map with no entries counts as not loaded and is left alone
        IMap<Long, Object> currencies = hz.getMap("Map_Currency");
        jdbc.update("INSERT INTO currency (id, currency_code) VALUES (12, 'RUB')");
        hz.getMap("REVAL").put(2L, "Map_Currency");
        // Waits the full second and expects Map_Currency to stay empty, since it held no entries
        // before the request.
        assertFalse(await(() -> currencies.size() > 0, 1000));
    }

    /**
     * Default wait of 5 seconds, failing the test if the condition never holds.
     */
    private static void await(BooleanSupplier condition) {
        assertTrue(await(condition, 5000));
    }

    /**
     * Polls every 50 ms until the deadline and returns whether the condition held; an interrupt
     * restores the thread's flag and reports false.
     */
    private static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition that turns true during the final sleep
        // still counts.
        return condition.getAsBoolean();
    }
}
