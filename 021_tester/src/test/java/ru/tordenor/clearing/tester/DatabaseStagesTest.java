/*
 * Runs two pipeline stages against a real PostgreSQL database created from 012_imdg's schema and
 * checks both the rows they leave and the grid calls they make. A static hook rebuilds the
 * database once per class, both tests share its JdbcTemplate, and each stage gets a map of mocked
 * IMap instances keyed by table name so reloads can be verified. A PostgreSQL server on the local
 * default port is required.
 */
package ru.tordenor.clearing.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.hazelcast.core.IMap;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import ru.tordenor.clearing.tester.config.DataSourceConfig;
import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.config.settings.Database;
import ru.tordenor.clearing.tester.config.settings.Store;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.stages.InsertValuesToHazelcast;
import ru.tordenor.clearing.tester.models.stages.MockDatesForExecution;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

/**
 * The stages that change the database under the grid (a test database with 012_imdg's schema); the grid
 * maps they reload are mocks here.
 */
class DatabaseStagesTest {

    /**
     * Dropped and recreated on every run, so it must not name a database used for anything else.
     */
    static final String DB = "tester_test_021";
    static JdbcTemplate jdbc;

    @TempDir
    Path root;

    @BeforeAll
    static void database() throws Exception {
        // Connects to the maintenance database, since a database cannot be dropped or created
        // while connected to it.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + DB);
            s.execute("CREATE DATABASE " + DB);
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "")) {
            // The relative path resolves from the working directory, so the tests expect to run
            // from the module folder that sits beside 012_imdg.
            ScriptUtils.executeSqlScript(c, new EncodedResource(
                    new FileSystemResource("../012_imdg/src/main/resources/db/schema.sql"), StandardCharsets.UTF_8));
        }
        Database database = new Database();
        database.setUrl("jdbc:postgresql://127.0.0.1:5432/" + DB);
        database.setLogin("postgres");
        database.setPassword("");
        ApplicationSettings settings = new ApplicationSettings();
        settings.setDatabase(database);
        // Goes through the production DataSourceConfig, so the pool is built from the Database
        // settings the same way the application builds it.
        jdbc = new JdbcTemplate(new DataSourceConfig().dataSource(settings));
    }

    @Test
    void datesShiftSoLastTradingDateIsToday() throws Exception {
        LocalDate today = LocalDate.now();
        // Fond's latest trading date is three days back and its settlement dates move by three:
        // today-2 becomes today+1 and today-4 becomes today-1, as asserted below.
        jdbc.update("INSERT INTO execution_fond (id, trading_date, settlement_date) VALUES (1, ?, ?), (2, ?, ?)",
                today.minusDays(3), today.minusDays(2), today.minusDays(4), today.minusDays(4));
        // Deposit's only trading date, five days back, must end as today.
        jdbc.update("INSERT INTO execution_deposit (id, trading_date) VALUES (1, ?)", today.minusDays(5));
        // Both registry rows share a date, but only the 'O' row moves, by five days to today-1;
        // the 'A' row stays at today-6.
        jdbc.update("INSERT INTO registry (id, registry_designation, trading_date) VALUES (1, 'O', ?), (2, 'A', ?)",
                today.minusDays(6), today.minusDays(6));
        Map<String, IMap<Long, Object>> maps = maps();

        new MockDatesForExecution(maps, jdbc).run(new PipelineContext(new ArrayList<>()));

        assertEquals(List.of(today.plusDays(1), today.minusDays(1)), jdbc.queryForList(
                "SELECT settlement_date FROM execution_fond ORDER BY id", LocalDate.class));
        assertEquals(today, jdbc.queryForObject("SELECT trading_date FROM execution_deposit", LocalDate.class));
        assertEquals(List.of(today.minusDays(1), today.minusDays(6)), jdbc.queryForList(
                "SELECT trading_date FROM registry ORDER BY id", LocalDate.class));
        // Each changed table's map must be emptied and then reloaded from the database, while
        // execution_currency, which got no rows, is never reloaded.
        for (String table : List.of("execution_fond", "execution_deposit", "registry")) {
            verify(maps.get(table)).evictAll();
            verify(maps.get(table)).loadAll(true);
        }
        verify(maps.get("execution_currency"), never()).loadAll(true);
    }

    @Test
    void accountCsvRowsAreInsertedWithNextIds() throws Exception {
        // An existing row with id 5 sets the maximum that the new ids continue from.
        jdbc.update("INSERT INTO account (id, account) VALUES (5, 'OLD')");
        Path csv = Files.createDirectories(root.resolve("input/FOND-TRDT/CSV"));
        Files.createDirectories(root.resolve("input/FOND-TRDT/STEP-1"));
        Files.writeString(csv.resolve("account.csv"), "account,account_type,relation_id,currency,status,processing_sign,company_id\n"
                + "30101,T,11,RUB,ACTV,N,7\n30102,D,12,USD,ACTV,Y,7\n");
        Store store = new Store();
        store.setRootDir(root.toString());
        ApplicationSettings settings = new ApplicationSettings();
        settings.setStore(store);
        FileManager fileManager = new FileManager(settings);
        Map<String, IMap<Long, Object>> maps = maps();

        new InsertValuesToHazelcast(fileManager, maps, new NamedParameterJdbcTemplate(jdbc), new ResultFileWriterService(fileManager))
                .run(new PipelineContext(new ArrayList<>()));

        // concat_ws packs every column into one string per row, so a single equality checks the
        // new ids 6 and 7 and every CSV value; id > 5 leaves out the old row.
        assertEquals(List.of("6 30101 T 11 RUB ACTV N 7", "7 30102 D 12 USD ACTV Y 7"), jdbc.queryForList(
                "SELECT concat_ws(' ', id, account, account_type, relation_id, currency, status, processing_sign, company_id) "
                        + "FROM account WHERE id > 5 ORDER BY id", String.class));
        verify(maps.get("account")).evictAll();
        verify(maps.get("account")).loadAll(true);
    }

    /**
     * The raw mock(IMap.class) needs the unchecked suppression; every table either stage may touch
     * gets its own mock, so verify never receives null.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, IMap<Long, Object>> maps() {
        Map<String, IMap<Long, Object>> maps = new HashMap<>();
        for (String table : List.of("execution_currency", "execution_fond", "execution_deposit", "registry", "account")) {
            maps.put(table, mock(IMap.class));
        }
        return maps;
    }
}
