package ru.tordenor.clearing.extdb.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;

import ru.tordenor.clearing.extdb.importer.services.ExtDBImporterService;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.misc.SCrossRate;

/**
 * Both jobs on the external table: the scheduled import adds new rates only and skips invalid rows;
 * the launcher command overwrites the rates that are there.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1)
class ExtDBImporterTest {

    static {
        TestGrid.start();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS extdb_test_009");
            s.execute("CREATE DATABASE extdb_test_009");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    ExtDBImporterService importer;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ImdgProvider imdgProvider;
    @Autowired
    java.util.function.Supplier<KafkaSender> kafka;

    @Test
    void scheduledImportAddsNewRatesThenLauncherCommandOverwrites() throws Exception {
        jdbcTemplate.execute(Files.readString(Path.of("db/crossrate.sql")));
        LocalDate today = LocalDate.now();
        jdbcTemplate.update("INSERT INTO dbo.crossRate VALUES (?, 'USD', '840', 1, 91.5, 91.5), (?, NULL, NULL, 1, 1, 1)",
                today, today);
        Imdg<SCrossRate> rates = imdgProvider.getImdg("Map_SCrossRate", SCrossRate.class);

        importer.run();

        Collection<SCrossRate> stored = rates.getCollectionObjectsByFieldValues(Map.of("currCode", "840"));
        assertEquals(1, stored.size(), "the valid row is imported, the row without currency is not");
        SCrossRate usd = stored.iterator().next();
        assertEquals(Long.valueOf(today.getYear() * 10000L + today.getMonthValue() * 100L + today.getDayOfMonth()) * 1000 + 840,
                usd.getGenerationId(), "the generation id reaches the grid");
        assertNotNull(usd.getGenerationTime());

        jdbcTemplate.update("UPDATE dbo.crossRate SET rate = 92.25 WHERE currCode = '840'");
        importer.run();
        assertEquals(0, new BigDecimal("91.5").compareTo(rates.getSingleObjectByID(usd.getId()).getRate()),
                "a scheduled run leaves a stored rate as it is");

        LauncherCommandRequest command = new LauncherCommandRequest();
        kafka.get().sendRequestToQueue(Task.getCurrencyRates.topic(), command);
        long deadline = System.currentTimeMillis() + 30_000;
        while (rates.getSingleObjectByID(usd.getId()).getRate().compareTo(new BigDecimal("92.25")) != 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(0, new BigDecimal("92.25").compareTo(rates.getSingleObjectByID(usd.getId()).getRate()),
                "the launcher command overwrites the stored rate");
        assertEquals(1, rates.getCollectionObjectsByFieldValues(Map.of("currCode", "840")).size());
    }
}
