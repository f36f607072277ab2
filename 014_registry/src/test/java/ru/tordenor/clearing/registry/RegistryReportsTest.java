/*
 * Integration test for the six registry reports. A static block rebuilds a PostgreSQL database
 * from three SQL scripts before the Spring context starts. Each report test loads rows through a
 * loader, has the matching builder write a workbook into a temporary folder and reads its sheet
 * back as text. @BeforeEach resets the shared period to a two-day window, because all tests share
 * one context. The last tests send launcher commands over embedded Kafka and read the replies,
 * check command-line period parsing, and run the application in report mode, once with a table
 * hidden to force a failure.
 */
package ru.tordenor.clearing.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.DefaultApplicationArguments;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.kafka.test.context.EmbeddedKafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ru.tordenor.clearing.platform.messaging.service.QueueConsumer;
import ru.tordenor.clearing.registry.conf.CmdArgsParser;
import ru.tordenor.clearing.registry.conf.properties.AProperties;
import ru.tordenor.clearing.registry.conf.properties.PeriodProperties;
import ru.tordenor.clearing.registry.exceptions.CmdArgsParserException;
import ru.tordenor.clearing.registry.reports.bean.ExecutionCommon;
import ru.tordenor.clearing.registry.reports.bean.ExecutionFond;
import ru.tordenor.clearing.registry.reports.bean.PaymentInstruction;
import ru.tordenor.clearing.registry.reports.builders.DepoBalanceRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.DepoPaymentInstructionBuilder;
import ru.tordenor.clearing.registry.reports.builders.ExecutionRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.LiabilitiesRegistryReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.MoneyBalanceRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.builders.MoneyPaymentInstructionRegisterReportBuilder;
import ru.tordenor.clearing.registry.reports.loaders.DepoBalanceLoader;
import ru.tordenor.clearing.registry.reports.loaders.DepoInstructionLoader;
import ru.tordenor.clearing.registry.reports.loaders.ExecutionCurrencyLoader;
import ru.tordenor.clearing.registry.reports.loaders.ExecutionDepositLoader;
import ru.tordenor.clearing.registry.reports.loaders.ExecutionFondLoader;
import ru.tordenor.clearing.registry.reports.loaders.MoneyBalanceLoader;
import ru.tordenor.clearing.registry.reports.loaders.MoneyInstructionLoader;
import ru.tordenor.clearing.registry.reports.loaders.RegistryLoader;
import ru.tordenor.platform.enumeration.Task;

/**
 * The six registry reports on the rows of registry-data.sql (clearing day 10.03.2025), each through its
 * loader and builder; then both starts: the launcher command over Kafka and the command-line report run.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1)
class RegistryReportsTest {

    /**
     * Dropped and created afresh each time the class loads, so every run starts from the script
     * rows alone.
     */
    static final String DB = "registry_test_014";
    /**
     * Base names of the six report files; reportNames strips the timestamp suffix so the folder's
     * files can be compared with this list sorted.
     */
    static final List<String> REPORTS = List.of("rdc_register", "security_register", "prc_register", "money_register",
            "registry", "contract_register");

    static {
        // Connects to the server's default postgres database because PostgreSQL cannot drop a
        // database over a connection to that same database.
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
             Statement s = c.createStatement()) {
            // IF EXISTS lets the first run on a fresh server pass as well.
            s.execute("DROP DATABASE IF EXISTS " + DB);
            s.execute("CREATE DATABASE " + DB);
        } catch (Exception e) {
            // An exception here aborts class initialization, so no test runs against a half-built
            // database.
            throw new IllegalStateException(e);
        }
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "")) {
            // Order matters: schema first, then the shared reference data, then this test's rows
            // that refer to both; the paths are relative to the working directory, so the test
            // must run from the module folder.
            for (String f : List.of("../012_imdg/src/main/resources/db/schema.sql",
                    "../012_imdg/src/main/resources/db/data.sql", "src/test/resources/registry-data.sql")) {
                ScriptUtils.executeSqlScript(c, new EncodedResource(new FileSystemResource(f), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Context-wide bean, so a change made in one test stays visible to the tests after it.
     */
    @Autowired
    AProperties properties;
    /**
     * Output folder of the running service; the launcher test empties it first so its final check
     * sees only files from its own commands.
     */
    @Autowired
    File outFolder;
    @Autowired
    DepoInstructionLoader depoInstructionLoader;
    @Autowired
    MoneyInstructionLoader moneyInstructionLoader;
    @Autowired
    DepoBalanceLoader depoBalanceLoader;
    @Autowired
    MoneyBalanceLoader moneyBalanceLoader;
    @Autowired
    RegistryLoader registryLoader;
    @Autowired
    ExecutionDepositLoader executionDepositLoader;
    @Autowired
    ExecutionFondLoader executionFondLoader;
    @Autowired
    ExecutionCurrencyLoader executionCurrencyLoader;
    @Autowired
    DepoPaymentInstructionBuilder depoPaymentInstructionBuilder;
    @Autowired
    MoneyPaymentInstructionRegisterReportBuilder moneyPaymentInstructionBuilder;
    @Autowired
    DepoBalanceRegisterReportBuilder depoBalanceBuilder;
    @Autowired
    MoneyBalanceRegisterReportBuilder moneyBalanceBuilder;
    @Autowired
    LiabilitiesRegistryReportBuilder liabilitiesBuilder;
    @Autowired
    ExecutionRegisterReportBuilder executionBuilder;
    @Value("${spring.embedded.kafka.brokers}")
    String brokers;
    @TempDir
    File dir;

    /**
     * Runs before every test to undo any change to the shared period; the window is the clearing
     * day of the data script and the day after it.
     */
    @BeforeEach
    void period() {
        properties.getPeriod().setStartDate(LocalDate.of(2025, 3, 10));
        properties.getPeriod().setEndDate(LocalDate.of(2025, 3, 11));
    }

    @Test
    void depoInstructionsOfThePeriodGoToRdcRegister() throws Exception {
        // A single expected row means every other instruction in the data is left out by the
        // loader or the builder; the cells are compared as the sheet displays them.
        List<List<String>> rows = rows(depoPaymentInstructionBuilder.buildReport(depoInstructionLoader.loadObjects(), dir), "rdc_register");
        assertEquals(List.of(List.of("77", "10.03.2025", "10:00:00", "D-ALPHA", "Alpha", "ALPH", "D-BETA", "Beta", "BETA", "SEC914", "100")),
                rows, "the money instruction and the one of 12.03 stay out; the session id numbers the row");
    }

    @Test
    void moneyInstructionsGoToPrcRegister() throws Exception {
        // The amount cell keeps two decimals as the sheet shows it, and the first cell is a long
        // number rather than a short session id.
        List<List<String>> rows = rows(moneyPaymentInstructionBuilder.buildReport(moneyInstructionLoader.loadObjects(), dir), "prc_register");
        assertEquals(List.of(List.of("914042", "10.03.2025", "11:00:00", "M-ALPHA", "Beta", "BETA", "M-BETA", "Alpha", "ALPH", "RUB", "5000.50")),
                rows, "without a session the instruction id numbers the row");
    }

    @Test
    void depoBalancesKeepOnlyChangedBalancesWithoutDifference() throws Exception {
        // Two rows for the same company in time order; the first and last cells come from the
        // data, the second is the day written as digits.
        List<List<String>> rows = rows(depoBalanceBuilder.buildReport(depoBalanceLoader.loadObjects(), dir), "security_register");
        assertEquals(List.of(
                List.of("ООО Пример-Депозит", "20250310", "10.03.2025", "09:00:00", "Alpha", "D-ALPHA", "SEC914", "10"),
                List.of("ООО Пример-Депозит", "20250310", "10.03.2025", "11:00:00", "Alpha", "D-ALPHA", "SEC914", "12")), rows,
                "the repeated balance of 10:00 and the row with a difference are dropped");
    }

    @Test
    void moneyBalancesCarryTheHouseName() throws Exception {
        // Two balances of different companies, each shown with its own time and two-decimal
        // amount.
        List<List<String>> rows = rows(moneyBalanceBuilder.buildReport(moneyBalanceLoader.loadObjects(), dir), "money_register");
        assertEquals(List.of(
                List.of("Дом", "20250310", "10.03.2025", "09:30:00", "RUR", "Alpha", "M-ALPHA", "700.25"),
                List.of("Дом", "20250310", "10.03.2025", "09:45:00", "RUR", "Beta", "I-BETA", "300.00")), rows);
    }

    @Test
    void clearedRegistriesGoToRegistryWithDictionaryNames() throws Exception {
        // The fifth column shows the status's dictionary name instead of its code; empty strings
        // are blank or missing cells, which rows() turns into empty text.
        List<List<String>> rows = rows(liabilitiesBuilder.buildReport(registryLoader.loadObjects(), dir), "registry");
        assertEquals(List.of(
                List.of("Beta", "BETA", "D-BETA", "OST", "Рассчитан", "SEC914", "20.00", "10.03.2025", "C-1", "TRDT", "5"),
                List.of("Alpha", "ALPH", "M-ALPHA", "OMT", "Рассчитан", "", "500.00", "10.03.2025", "", "CURR", "")), rows,
                "the PROC registry stays out; rows by creation time; no contract for a currency session");
    }

    @Test
    void executionsOfAllThreeKindsGoToContractRegister() throws Exception {
        // Collected into a HashSet, so the builder receives the three kinds in no fixed order; the
        // expected row order must come from the builder's own sort by time.
        Set<ExecutionCommon> executions = new HashSet<>(executionDepositLoader.loadObjects());
        executions.addAll(executionFondLoader.loadObjects());
        executions.addAll(executionCurrencyLoader.loadObjects());
        List<List<String>> rows = rows(executionBuilder.buildReport(executions, dir), "contract_register");
        assertEquals(List.of(
                List.of("Пример-Клиринг", "10.03.2025", "10.03.2025", "1002", "10:10:00", "DEP-1", "17.03.2025", "ALPHCLR", "Alpha",
                        "TCR-A", "BETACLR", "Beta", "TCR-B", "2000.00", "", "", "DEPO"),
                List.of("Пример-Клиринг", "10.03.2025", "11.03.2025", "1003", "10:20:00", "USDRUB", "", "ALPHCLR", "Alpha",
                        "TCR-A", "BETACLR", "Beta", "TCR-B", "9000.00", "100", "", "CURR"),
                List.of("Пример-Клиринг", "10.03.2025", "11.03.2025", "1001", "10:30:00", "SEC914", "", "BETACLR", "Beta",
                        "TCR-B", "ALPHCLR", "Alpha", "TCR-A", "1015.00", "10", "Allowed", "FOND")), rows,
                "a sell puts the company on the seller side, a buy on the buyer side; by execution time");
    }

    @Test
    void rowsWithoutATimeGoLastWithAnEmptyTimeCell() throws Exception {
        // Two in-memory executions, one without a time: the expected order and the empty time cell
        // show that rows with a null time sort last.
        ExecutionFond untimed = new ExecutionFond();
        untimed.setExchangeExecutionId(2001L);
        ExecutionFond timed = new ExecutionFond();
        timed.setExchangeExecutionId(2002L);
        timed.setExchangeExecutionTime(Instant.parse("2025-03-10T07:30:00Z"));
        List<List<String>> executions = rows(executionBuilder.buildReport(List.of(untimed, timed), dir), "contract_register");
        // Column 3 holds the execution id and column 4 its time in the contract_register layout.
        assertEquals(List.of("2002", "2001"), executions.stream().map(r -> r.get(3)).toList());
        assertEquals("", executions.get(1).get(4));

        // Same check for payment instructions, where a null creation time must sort last.
        PaymentInstruction uncreated = new PaymentInstruction();
        uncreated.setId(2003L);
        PaymentInstruction created = new PaymentInstruction();
        created.setId(2004L);
        created.setCreated(Instant.parse("2025-03-10T07:30:00Z"));
        List<List<String>> instructions = rows(moneyPaymentInstructionBuilder.buildReport(List.of(uncreated, created), dir), "prc_register");
        // In prc_register the id sits in column 0 and the time in column 2, so here the untimed
        // row is the second and its time cell is blank.
        assertEquals(List.of("2004", "2003"), instructions.stream().map(r -> r.get(0)).toList());
        assertEquals("", instructions.get(1).get(2));
    }

    @Test
    void launcherCommandBuildsAllReportsAndWrongCommandsAreRefused() throws Exception {
        // Empties the output folder so leftovers from earlier runs cannot satisfy the final file
        // check.
        Arrays.stream(outFolder.listFiles()).forEach(File::delete);
        String topic = Task.createRegistry_GBRR.topic();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", brokers),
                new StringSerializer(), new StringSerializer());
             Consumer<String, String> replies = new KafkaConsumer<>(Map.of("bootstrap.servers", brokers,
                     "group.id", "registry-test-replies", "auto.offset.reset", "earliest"),
                     new StringDeserializer(), new StringDeserializer())) {
            // Three commands: a valid one with a period, one with an action type the service
            // refuses, and one whose start comes after its end.
            producer.send(new ProducerRecord<>(topic, "{\"id\":14001,\"actionType\":\"SYSTEM\",\"requestPayload\":"
                    + "{\"fromDate\":\"2025-03-10\",\"toDate\":\"2025-03-11\"}}"));
            producer.send(new ProducerRecord<>(topic, "{\"id\":14002,\"actionType\":\"DELETE\",\"requestPayload\":{}}"));
            producer.send(new ProducerRecord<>(topic, "{\"id\":14003,\"actionType\":\"SYSTEM\",\"requestPayload\":"
                    + "{\"fromDate\":\"2025-03-12\",\"toDate\":\"2025-03-10\"}}"));
            // Subscribing after sending still sees every reply, because this new group starts from
            // the earliest offset of the reply topic.
            replies.subscribe(List.of(QueueConsumer.REPLY_TOPIC));
            Map<Long, JsonNode> answers = new HashMap<>();
            long deadline = System.currentTimeMillis() + 60_000;
            // Polls in half-second steps until all three ids have answered or 60 seconds pass.
            while (answers.size() < 3 && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> r : replies.poll(Duration.ofMillis(500))) {
                    // Each reply wraps its result under requestPayload and carries the request id,
                    // so replies that arrive out of order still match their commands.
                    JsonNode answer = new ObjectMapper().readTree(r.value()).get("requestPayload");
                    answers.put(answer.get("id").asLong(), answer);
                }
            }
            assertEquals("Success", answers.get(14001L).get("status").asText());
            assertEquals("Error", answers.get(14002L).get("status").asText());
            // The error text must name the refused action, and below the offending start of the
            // period, which ties each error to its own request.
            assertTrue(answers.get(14002L).get("message").asText().contains("DELETE"));
            assertEquals("Error", answers.get(14003L).get("status").asText());
            assertTrue(answers.get(14003L).get("message").asText().contains("startDate=2025-03-12"));
        }
        // Sorted on both sides because File.listFiles returns names in no guaranteed order.
        assertEquals(REPORTS.stream().sorted().toList(), reportNames(outFolder), "one file per report, for the first command only");
    }

    @Test
    void commandLinePeriodRules() {
        // A start date alone gives a one-day period ending on the same day; the day.month.year
        // form is read as day first, as the expected date shows.
        PeriodProperties oneDay = new CmdArgsParser(new DefaultApplicationArguments("--startDate=10.03.2025")).parsePeriodProperties();
        assertEquals(List.of(LocalDate.of(2025, 3, 10), LocalDate.of(2025, 3, 10)), List.of(oneDay.getStartDate(), oneDay.getEndDate()));
        // With no dates at all, both ends become the current day.
        PeriodProperties none = new CmdArgsParser(new DefaultApplicationArguments()).parsePeriodProperties();
        assertEquals(List.of(LocalDate.now(), LocalDate.now()), List.of(none.getStartDate(), none.getEndDate()));
        // An end date without a start is rejected.
        assertThrows(CmdArgsParserException.class,
                () -> new CmdArgsParser(new DefaultApplicationArguments("--endDate=11.03.2025")).parsePeriodProperties());
        // A date in year-month-day form is rejected, so only the dotted day.month.year form is
        // accepted.
        assertThrows(CmdArgsParserException.class,
                () -> new CmdArgsParser(new DefaultApplicationArguments("--startDate=2025-03-10")).parsePeriodProperties());
    }

    @Test
    void reportRunStartsWithoutKafkaAndWritesAllReports() {
        // Fixed folder for the batch run; old files are removed so reportNames lists only this
        // run's reports.
        File out = new File("target/test-reports-batch");
        if (out.isDirectory()) {
            Arrays.stream(out.listFiles()).forEach(File::delete);
        }
        // Starts a separate application context with the batch settings and --report;
        // try-with-resources closes it after the check.
        try (ConfigurableApplicationContext ignored = new SpringApplicationBuilder(RegistryServiceApplication.class)
                .run("--spring.config.location=src/test/resources/batch-config/", "--report", "--startDate=10.03.2025")) {
            assertEquals(REPORTS.stream().sorted().toList(), reportNames(out));
        }
    }

    @Test
    void reportRunFailsWhenALoaderCannotRead() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "");
             Statement s = c.createStatement()) {
            // Renaming the table makes the execution loader's query fail, and the run must then
            // throw IllegalStateException instead of returning a context.
            s.execute("ALTER TABLE execution_fond RENAME TO execution_fond_away");
            try {
                assertThrows(IllegalStateException.class, () -> new SpringApplicationBuilder(RegistryServiceApplication.class)
                        .run("--spring.config.location=src/test/resources/batch-config/", "--report", "--startDate=10.03.2025"));
            } finally {
                // In finally so the table is restored even when the assertion fails, because later
                // tests read the same database.
                s.execute("ALTER TABLE execution_fond_away RENAME TO execution_fond");
            }
        }
    }

    /**
     * Removes an underscore, 15 digits and .xlsx, so rdc_register_123456789012345.xlsx becomes
     * rdc_register; a name without that suffix stays whole and fails the comparison.
     */
    static List<String> reportNames(File folder) {
        return Arrays.stream(folder.listFiles()).map(f -> f.getName().replaceAll("_\\d{15}\\.xlsx$", "")).sorted().toList();
    }

    /** The data rows of the report's only sheet, each as wide as the header, cells as the sheet shows them. */
    static List<List<String>> rows(File report, String name) throws Exception {
        // The file must be named the report name plus an underscore, 15 digits and .xlsx.
        assertTrue(report.getName().matches(name + "_\\d{15}\\.xlsx"), report.getName());
        // Locale.ROOT keeps number display, such as the decimal point, independent of the
        // machine's locale.
        DataFormatter formatter = new DataFormatter(Locale.ROOT);
        try (Workbook workbook = WorkbookFactory.create(report)) {
            Sheet sheet = workbook.getSheet(name);
            // Width comes from the header; getLastCellNum is one past the last cell index, so
            // range(0, width) covers every header column and short rows are padded with empty
            // strings.
            int width = sheet.getRow(0).getLastCellNum();
            List<List<String>> rows = new ArrayList<>();
            // Iterating the sheet yields only rows that exist in the file, so absent rows never
            // appear as empty lists.
            for (Row row : sheet) {
                // Row 0 is the header and is skipped.
                if (row.getRowNum() > 0) {
                    rows.add(java.util.stream.IntStream.range(0, width)
                            .mapToObj(i -> row.getCell(i) == null ? "" : formatter.formatCellValue(row.getCell(i)))
                            .collect(Collectors.toList()));
                }
            }
            return rows;
        }
    }
}
