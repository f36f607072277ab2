/*
 * Runs two file-only pipeline stages on a temporary case tree laid out as input/<case>/STEP-n,
 * expected and output/all. One test writes an XML, an SWT text and a DBF step file with old dates
 * and checks that each date becomes today, in that format's own encoding. The other pairs expected
 * files with outputs, posts each pair to a local stub checker, and checks the requests and the
 * verdict line in the result file.
 */
package ru.tordenor.clearing.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.tordenor.clearing.tester.config.MatcherConfig;
import ru.tordenor.clearing.tester.config.XmlMapperConfig;
import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.config.settings.Store;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.dbf.DF01Object;
import ru.tordenor.clearing.tester.models.stages.MakeAnalysisOfProcessedFiles;
import ru.tordenor.clearing.tester.models.stages.MockDatesForSdf;
import ru.tordenor.clearing.tester.service.AnalysisService;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

/**
 * The stages that work on the input tree alone: dates of the step files set to today, and the pairs of
 * expected and output files sent to the checker with the verdict written to the result file.
 */
class FileStagesTest {

    @TempDir
    Path root;

    @Test
    void datesOfStepFilesBecomeToday() throws Exception {
        Path step = Files.createDirectories(root.resolve("input/FOND-TRDT/STEP-1"));
        // Two rows with different dates, the 15th and the 14th, must both end as today, so dates
        // are overwritten rather than shifted.
        Files.writeString(step.resolve("DF-52_0001.xml"), "<DOCUMENT><OBJECT ACCOUNT=\"A1\" DATE=\"2024-03-15\" STATUS=\"1\"/>"
                + "<OBJECT ACCOUNT=\"A2\" DATE=\"2024-03-14\" STATUS=\"2\"/></DOCUMENT>");
        // Written in windows-1251 and read back in it below, so the stage must keep that encoding.
        Files.writeString(step.resolve("RDC_KS_DF-08_0001.txt"), "{1:F01}\nDate/Time:20240315/1030\n-}",
                Charset.forName("windows-1251"));
        DF01Object df01 = new DF01Object();
        df01.setDat(LocalDate.of(2024, 3, 15));
        // The DBF uses cp866 and DF01Object's own field list, the same layout the assertion reads
        // back.
        try (DBFWriter writer = new DBFWriter(new FileOutputStream(step.resolve("DF-01_0001.dbf").toFile()), Charset.forName("cp866"))) {
            writer.setFields(DF01Object.getFields());
            writer.addRecord(df01.toObjectArray());
        }
        // No checker URL is needed, because this stage makes no HTTP call.
        FileManager fileManager = new FileManager(settings(null));

        new MockDatesForSdf(fileManager, new XmlMapperConfig().xmlMapper(), new MatcherConfig().getFilePatterns(),
                new ResultFileWriterService(fileManager)).run(new PipelineContext(new ArrayList<>()));

        String today = LocalDate.now().toString();
        String xml = Files.readString(step.resolve("DF-52_0001.xml"));
        // Counts matches: split with limit -1 keeps trailing empty pieces, so the number of pieces
        // minus one is the number of occurrences, here 2 for the two rows.
        assertEquals(2, xml.split("DATE=\"" + today + "\"", -1).length - 1, xml);
        // Checks that the second row survived the rewrite, not just its date.
        assertTrue(xml.contains("ACCOUNT=\"A2\""), xml);
        assertTrue(Files.readString(step.resolve("RDC_KS_DF-08_0001.txt"), Charset.forName("windows-1251"))
                .contains("Date/Time:" + DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now())));
        try (DBFReader reader = new DBFReader(new FileInputStream(step.resolve("DF-01_0001.dbf").toFile()), Charset.forName("cp866"))) {
            // The DBF date is expected as dd.MM.yy text, e.g. 15.03.24 for 15 March 2024.
            assertEquals(DateTimeFormatter.ofPattern("dd.MM.yy").format(LocalDate.now()), reader.nextRow().getString("DAT"));
        }
    }

    @Test
    void expectedFilesArePairedAndCheckerVerdictIsWritten() throws Exception {
        Files.createDirectories(root.resolve("input/FOND-TRDT/STEP-1"));
        Files.createDirectories(root.resolve("expected"));
        Files.createDirectories(root.resolve("output/all"));
        Files.writeString(root.resolve("expected/DF-05_EXPECTED.dbf"), "same");
        Files.writeString(root.resolve("expected/KS_RDC_DF-12_EXPECTED.txt"), "swt");
        // DF-56_S_1.dbf has no expected counterpart, so it must never be posted.
        Files.writeString(root.resolve("output/all/DF-56_S_1.dbf"), "other");
        Files.writeString(root.resolve("output/all/DF-05_S_1.dbf"), "same");
        Files.writeString(root.resolve("output/all/KS_RDC_DF-12_1.txt"), "swt");
        List<String> posted = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when building the checker
        // URL.
        HttpServer checker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        checker.createContext("/api/check", ex -> {
            // ISO-8859-1 maps each byte to one char, so binary DBF parts cannot break the
            // substring checks.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            posted.add(body);
            byte[] reply = "OK".getBytes(StandardCharsets.UTF_8);
            // The verdict travels in the result header; the result line checked below ends with
            // its value.
            ex.getResponseHeaders().add("result", "equal");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        checker.start();
        try {
            FileManager fileManager = new FileManager(settings("http://127.0.0.1:" + checker.getAddress().getPort() + "/api/check"));
            // run gets null, so the test passes only if this stage never reads its context.
            new MakeAnalysisOfProcessedFiles(new AnalysisService(fileManager, new ResultFileWriterService(fileManager),
                    settings("http://127.0.0.1:" + checker.getAddress().getPort() + "/api/check"),
                    new MatcherConfig().getFilePatterns())).run(null);

            // Exactly two posts: DF-05 and DF-12 each have one expected file and one output file.
            assertEquals(2, posted.size());
            String dbf = posted.stream().filter(p -> p.contains("DF-05_EXPECTED.dbf")).findFirst().orElseThrow();
            // The expected file goes as the sourceFile part and the output as targetFile, with the
            // type marker DBF or SWT elsewhere in the body.
            assertTrue(dbf.contains("name=\"sourceFile\"; filename=\"DF-05_EXPECTED.dbf\""), dbf);
            assertTrue(dbf.contains("name=\"targetFile\"; filename=\"DF-05_S_1.dbf\""), dbf);
            assertTrue(dbf.contains("\"DBF\""), dbf);
            assertTrue(posted.stream().anyMatch(p -> p.contains("filename=\"KS_RDC_DF-12_1.txt\"") && p.contains("\"SWT\"")));
            List<String> result = Files.readAllLines(fileManager.getResultFile().toPath());
            assertTrue(result.contains("[SUCCESS] Result of checking two files output files DF-05_EXPECTED.dbf and DF-05_S_1.dbf is equal: equal"), result.toString());
        } finally {
            // Stops the stub with no delay, even when an assertion has failed.
            checker.stop(0);
        }
    }

    /**
     * Builds settings rooted at the temporary directory; checkerUrl may be null where no check is
     * sent.
     */
    private ApplicationSettings settings(String checkerUrl) {
        Store store = new Store();
        store.setRootDir(root.toString());
        ApplicationSettings settings = new ApplicationSettings();
        settings.setStore(store);
        settings.setCheckerUrl(checkerUrl);
        return settings;
    }
}
