package ru.tordenor.clearing.trade.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;

import ru.tordenor.clearing.platform.messaging.config.KafkaConsumerFactory;
import ru.tordenor.clearing.platform.messaging.config.element.KafkaConsumerSettings;
import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.clearing.trade.importer.services.TradeImporterService;
import ru.tordenor.platform.enumeration.Side;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.test.TestGrid;
import ru.zennonia.classes.statics.data.misc.Market;
import ru.zennonia.classes.statics.data.misc.STrades;

/**
 * Both jobs on the external Trades table: the scheduled import adds the valid trades with their market's
 * section and announces them on s_trades-imported; the launcher command overwrites the stored ones.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1)
class TradeImporterTest {

    static {
        // The grid and a freshly dropped and recreated database exist before the Spring context is
        // built.
        TestGrid.start();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS extdb_test_022");
            s.execute("CREATE DATABASE extdb_test_022");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    TradeImporterService importer;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    ImdgProvider imdgProvider;
    @Autowired
    Supplier<KafkaSender> kafka;

    @Test
    void scheduledImportAddsValidTradesThenLauncherCommandOverwrites() throws Exception {
        // The DDL script path is relative to the working directory.
        jdbcTemplate.execute(Files.readString(Path.of("db/trades.sql")));
        LocalDate today = LocalDate.now();
        // Trade 501 is valid; 502 has a class code with no market, and 503 has no operation.
        jdbcTemplate.update("INSERT INTO SPVB_TS.Trades (TradeNum, Operation, ClassCode, TradeDate, Price) VALUES"
                + " (501, 'Покупка', 'TQBR', ?, 250.5), (502, 'Продажа', 'NONE', ?, 150), (503, NULL, 'TQBR', ?, 7000)",
                today, today, today);
        Market market = new Market();
        market.setCode("TQBR");
        market.setSection("FOND");
        // The market must be in the grid before the import, because the section is looked up from
        // the trade's class code.
        imdgProvider.getImdg("Map_Market", Market.class).insert(market);
        Imdg<STrades> trades = imdgProvider.getImdg("Map_STrades", STrades.class);

        // A separate group keeps this reader from taking records from any consumer in the program.
        // earliest lets it see an announcement sent before its partition is assigned.
        KafkaConsumerSettings settings = new KafkaConsumerSettings();
        settings.setBootstrapServers(System.getProperty("spring.embedded.kafka.brokers"));
        settings.setGroupId("trade-importer-test-reader");
        settings.setAutoOffsetReset("earliest");
        try (Consumer<String, Object> imported = KafkaConsumerFactory.consumer(settings)) {
            imported.subscribe(List.of("s_trades-imported"));

            // Calls the scheduled job directly instead of waiting for its trigger.
            importer.run();

            // Copied into a list so the single stored trade can be read by index.
            List<STrades> stored = List.copyOf(trades.getCollectionObjectsByFieldValues(Map.of("tradeNum", 501L)));
            assertEquals(1, stored.size());
            assertEquals(Side.BUY.getKey(), stored.get(0).getOperation(), "the operation is mapped to its side key");
            assertEquals("FOND", stored.get(0).getSection(), "the section comes from the market of the class code");
            // Only one of today's three trades may be stored, so the other two count as refused.
            assertEquals(1, trades.getCollectionObjectsByFieldValues(Map.of("tradeDate", today)).size(),
                    "a trade of an unknown market and one without an operation are refused");
            // Polls for up to 60 s; the loop stops at the first non-empty poll, so the assertion
            // checks that this poll held exactly one record.
            int announced = 0;
            long deadline = System.currentTimeMillis() + 60_000;
            while (announced == 0 && System.currentTimeMillis() < deadline) {
                ConsumerRecords<String, Object> records = imported.poll(Duration.ofMillis(500));
                announced += records.count();
            }
            assertEquals(1, announced, "the import is announced on s_trades-imported");

            // The price changes only at the source; the launcher command must bring it into the
            // grid.
            jdbcTemplate.update("UPDATE SPVB_TS.Trades SET Price = 251 WHERE TradeNum = 501");
            kafka.get().sendRequestToQueue(Task.getOfTrades.topic(), new LauncherCommandRequest());
            Long id = stored.get(0).getId();
            deadline = System.currentTimeMillis() + 30_000;
            // Polls every 200 ms for up to 30 s; compareTo treats 251 and 251.00 as equal, which
            // equals would not.
            while (trades.getSingleObjectByID(id).getPrice().compareTo(new BigDecimal("251")) != 0
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
            }
            assertEquals(0, new BigDecimal("251").compareTo(trades.getSingleObjectByID(id).getPrice()),
                    "the launcher command overwrites the stored trade");
        }
    }
}
