/*
 * Drives each limit export end to end. A static block starts the test grid and an SFTP server
 * before the Spring context is built, and the first @BeforeEach puts one trading clearing registry
 * and four registries into the grid. Each test then sends a launcher command and polls the server
 * for the uploaded file. The tests share the grid rows and the SFTP directory, so every read file
 * is deleted to keep it from being picked up by a later test.
 */
package ru.tordenor.clearing.lim.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.test.context.EmbeddedKafka;

import ru.tordenor.clearing.platform.messaging.domain.cud.schedule.LauncherCommandRequest;
import ru.tordenor.clearing.platform.messaging.service.sender.KafkaSender;
import ru.tordenor.platform.enumeration.Task;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.test.TestGrid;
import ru.tordenor.platform.test.TestSftp;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;

/**
 * The three limit exports, each started by its launcher command: the file built from the registries in the grid
 * lands on the SFTP server.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@EmbeddedKafka(partitions = 1)
class LimExportTest {

    /**
     * Root of the SFTP server's file tree, set once in the static block; export resolves the
     * limits folder under it.
     */
    static final Path SFTP_ROOT;

    static {
        // A static initializer runs when the class loads, before Spring creates the context that
        // connects to these services.
        TestGrid.start();
        // the exporter checks the server's key against ~/.ssh/known_hosts, which TestSftp writes
        SFTP_ROOT = TestSftp.start("lim", "lim");
    }

    @Autowired
    ImdgProvider imdgProvider;
    @Autowired
    KafkaSender kafkaSender;

    /**
     * Static because JUnit makes a new test instance per test; an instance flag would reset and
     * insert the rows again before every test.
     */
    static boolean registriesPut;

    @BeforeEach
    void registries() {
        if (registriesPut) {
            return;
        }
        registriesPut = true;
        TradingClearingRegistry active = new TradingClearingRegistry();
        active.setCode("TC01");
        active.setStatus("ACTV");
        // The returned generated id is what links the first three registries below to this trading
        // clearing registry.
        Long activeId = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class).insert(active);
        Imdg<Registry> registries = imdgProvider.getImdg("Map_Registry", Registry.class);
        // Rows chosen so the expectations can be traced: 500 and 300 on the same money line give
        // the expected 200, the instrument type S row of 10 feeds the security file, and the last
        // row matches the first except for a null id and a balance of 999, which must not appear.
        registries.insert(registry("A", "M", "F", "OK", activeId, "500"));
        registries.insert(registry("D", "M", "T", "PROC", activeId, "300"));
        registries.insert(registry("A", "S", "F", "OK", activeId, "10"));
        registries.insert(registry("A", "M", "F", "OK", null, "999"));
    }

    /**
     * Every row shares the same security id, symbol, trading code and code string, so rows differ
     * only in the passed fields.
     */
    static Registry registry(String designation, String instrumentType, String unit, String status, Long tcrId, String balance) {
        Registry registry = new Registry();
        registry.setRegistryDesignation(designation);
        registry.setRegistryInstrumentType(instrumentType);
        registry.setRegistryUnit(unit);
        registry.setRegistryStatus(status);
        registry.setTradingClearingRegistryId(tcrId);
        // The code string is set even when tcrId is null, so the fourth row differs from the first
        // only by its id and balance.
        registry.setTradingClearingRegistry("TC01");
        registry.setSecurityId(5L);
        registry.setSecuritySymbol("RUB");
        registry.setTradingCode("FIRM1");
        registry.setBalance(new BigDecimal(balance));
        return registry;
    }

    /**
     * Sends the task's launcher command, then polls the limits folder every 200 ms for up to 30 s;
     * it returns the text of the first finished file whose name starts with prefix, deleting it,
     * or fails the test.
     */
    String export(Task task, String prefix) throws Exception {
        kafkaSender.sendRequestToQueue(task.topic(), new LauncherCommandRequest());
        Path dir = SFTP_ROOT.resolve("limits");
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            // The folder may not exist before the first upload, so its absence just means waiting
            // another round.
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    // Files still carrying the .writing suffix are ignored; the loop keeps waiting
                    // until a name without it appears.
                    List<Path> found = files.filter(f -> f.getFileName().toString().startsWith(prefix)
                            && !f.getFileName().toString().endsWith(".writing")).toList();
                    if (!found.isEmpty()) {
                        Path file = found.get(0);
                        String text = Files.readString(file);
                        // Deleting matters because currencyLimits looks for the same limits_money_
                        // prefix as the money test and would otherwise read the older file.
                        Files.delete(file);
                        return text;
                    }
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no " + prefix + " file on the SFTP server");
    }

    @Test
    void moneyLimitsLessTheProcessedDebits() throws Exception {
        String money = export(Task.unloadingSession_LIMM, "limits_money_");
        assertTrue(money.contains("CLIENT_CODE = TC01; OPEN_BALANCE = 200.00;"), money);
        // Counting lines checks that exactly one money line was written, so the 999 row is absent
        // rather than merely second.
        assertEquals(1, money.lines().count(), "a registry without an active trading clearing registry is left out");
    }

    @Test
    void securityLimits() throws Exception {
        String security = export(Task.unloadingSession_LIMS, "limits_security_");
        // startsWith pins the line layout from its first character: the DEPO tag, firm, security
        // code, client code and the 10 from the S row.
        assertTrue(security.startsWith("DEPO:  FIRM_ID = FIRM1; SECCODE = RUB; CLIENT_CODE = TC01; OPEN_BALANCE = 10.00;"), security);
    }

    @Test
    void currencyLimits() throws Exception {
        // Only the balance is checked, the same 200 as in the money file.
        String currency = export(Task.unloadingSession_LIMC, "limits_money_");
        assertTrue(currency.contains("OPEN_BALANCE = 200.00;"), currency);
    }
}
