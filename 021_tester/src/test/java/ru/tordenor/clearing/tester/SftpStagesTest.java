/*
 * Exercises the tester's SFTP stages against an in-process SFTP server and a small HTTP converter,
 * inside a Spring context made of SFTPConfig, MatcherConfig and the file services. The static
 * block starts both servers and makes a temporary case directory first, because the settings bean
 * reads the SFTP port, the case root and the converter port. One test uploads a step's files and
 * checks where they land and that the DF-57 record gets the session id from the database. Another
 * puts exporter files on the server and checks they are downloaded and a reply returns through the
 * converter. The third checks host-key refusal.
 */
package ru.tordenor.clearing.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.integration.annotation.IntegrationComponentScan;
import org.springframework.integration.config.EnableIntegration;
import org.springframework.integration.util.PoolItemNotAvailableException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import ru.tordenor.clearing.tester.config.MatcherConfig;
import ru.tordenor.clearing.tester.config.SFTPConfig;
import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.config.settings.Exporter;
import ru.tordenor.clearing.tester.config.settings.Importer;
import ru.tordenor.clearing.tester.config.settings.Sftp;
import ru.tordenor.clearing.tester.config.settings.SftpFileKind;
import ru.tordenor.clearing.tester.config.settings.Store;
import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.dbf.DF57Object;
import ru.tordenor.clearing.tester.models.stages.AddFilesToSftp;
import ru.tordenor.clearing.tester.models.stages.WorkWithSftp;
import ru.tordenor.clearing.tester.service.ConverterService;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.IFileGetterService;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;
import ru.tordenor.clearing.tester.service.SftpFileService;
import ru.tordenor.platform.test.TestSftp;

/**
 * Upload of a step's files to the importers and the download, conversion and return of the exporters' files,
 * through SFTPConfig's flows against an in-process SFTP server; the converter is a small HTTP server here.
 */
@SpringJUnitConfig(SftpStagesTest.Config.class)
class SftpStagesTest {

    /**
     * Local directory served by the test SFTP server; remote paths resolve beneath it.
     */
    static final Path SFTP_ROOT;
    /**
     * Temporary case root, used as the store root and as the parent of the exporters' output
     * directories.
     */
    static final Path CASE;
    static final HttpServer CONVERTER;

    static {
        // User and password t, matching the Sftp settings below.
        SFTP_ROOT = TestSftp.start("t", "t");
        try {
            CASE = Files.createTempDirectory("tester-case");
            // The section-session-step layout the upload test writes its files into.
            Files.createDirectories(CASE.resolve("input/FOND-TRDT/STEP-1"));
            // the converter answers a DF-03 with its reply file, named in the "filename" header
            CONVERTER = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            CONVERTER.createContext("/api/convert", ex -> {
                // ISO-8859-1 maps every byte to one char, so a binary DBF body can be searched for
                // the DBF-OK marker without decoding errors.
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                // The reply is "reply to DBF-OK" when the marker is in the body, otherwise "reply
                // to ?".
                byte[] reply = ("reply to " + (body.contains("DBF-OK") ? "DBF-OK" : "?")).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().add("filename", "DF-04_REPLY.dbf");
                // The length is given up front, so the exchange sends a fixed-length body.
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            });
            CONVERTER.start();
        } catch (Exception e) {
            // Wrapping the failure makes class initialisation fail, so no test runs without its
            // servers.
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        TestSftp.stop();
        // stop(0) closes the converter without waiting for open exchanges.
        CONVERTER.stop(0);
    }

    @Configuration
    @EnableIntegration
    @IntegrationComponentScan(basePackageClasses = SFTPConfig.class)
    @Import({SFTPConfig.class, MatcherConfig.class, SftpFileService.class, ResultFileWriterService.class, ConverterService.class})
    static class Config {
        // Three file kinds, each with an importer inbox on the server and an exporter output
        // directory under the case root.
        @Bean
        ApplicationSettings settings() {
            Sftp sftp = new Sftp();
            sftp.setServerIp("127.0.0.1");
            sftp.setServerPort(TestSftp.port());
            sftp.setUser("t");
            sftp.setPassword("t");
            sftp.setDbf(kind("dbf/in", CASE.resolve("dbf-out").toString()));
            sftp.setSwt(kind("swt/in", CASE.resolve("swt-out").toString()));
            // The xml exporter shares the swt-out directory with the swt exporter.
            sftp.setXml(kind("xml/in", CASE.resolve("swt-out").toString()));
            Store store = new Store();
            store.setRootDir(CASE.toString());
            ApplicationSettings settings = new ApplicationSettings();
            settings.setSftp(sftp);
            settings.setStore(store);
            settings.setConverterUrl("http://127.0.0.1:" + CONVERTER.getAddress().getPort() + "/api/convert");
            return settings;
        }

        @Bean
        FileManager fileManager(ApplicationSettings settings) {
            return new FileManager(settings);
        }

        // Sets only the importer's inbox and the exporter's output directory; the other settings
        // of the kind stay at their defaults.
        private static SftpFileKind kind(String inDir, String outDir) {
            Importer importer = new Importer();
            importer.setInDir(inDir);
            Exporter exporter = new Exporter();
            exporter.setOutDir(outDir);
            SftpFileKind kind = new SftpFileKind();
            kind.setImporter(importer);
            kind.setExporter(exporter);
            return kind;
        }
    }

    @Autowired
    IFileGetterService sftpFileService;
    @Autowired
    ResultFileWriterService resultFileWriterService;
    @Autowired
    ConverterService converterService;
    @Autowired
    FileManager fileManager;
    /**
     * The FileType-to-pattern map comes from the imported configuration and is passed as-is to
     * WorkWithSftp.
     */
    @Autowired
    EnumMap<FileType, Pattern> filePatterns;
    @Autowired
    ApplicationSettings settings;

    @Test
    void stepFilesGoToTheirImportersWithSessionIdInDf57() throws Exception {
        Path step = CASE.resolve("input/FOND-TRDT/STEP-1");
        // The text file is written in windows-1251.
        Files.writeString(step.resolve("RDC_KS_DF-08_0001.txt"), "{1:F01}", Charset.forName("windows-1251"));
        DF57Object df57 = new DF57Object();
        df57.setId(java.math.BigDecimal.ONE);
        df57.setSpecif("CS_BLKD_");
        // The DF-57 file is written in cp866 with one record whose SPECIF is the prefix CS_BLKD_.
        try (DBFWriter writer = new DBFWriter(new FileOutputStream(step.resolve("DF-57_0001.dbf").toFile()), Charset.forName("cp866"))) {
            writer.setFields(DF57Object.getFields());
            writer.addRecord(df57.toObjectArray());
        }
        JdbcTemplate jdbc = mock(JdbcTemplate.class);
        // Any single-column string query returns 777, which the stage takes as the session id.
        when(jdbc.queryForList(anyString(), eq(String.class))).thenReturn(List.of("777"));
        // A mutable list holding only the step directory.
        PipelineContext context = new PipelineContext(new ArrayList<>(List.of(step.toFile())));
        context.setSessionStarted(true);

        new AddFilesToSftp(sftpFileService, resultFileWriterService, jdbc).run(context);

        // The .txt file is routed to the swt importer inbox.
        assertTrue(Files.exists(SFTP_ROOT.resolve("swt/in/RDC_KS_DF-08_0001.txt")));
        try (DBFReader reader = new DBFReader(new FileInputStream(SFTP_ROOT.resolve("dbf/in/DF-57_0001.dbf").toFile()), Charset.forName("cp866"))) {
            // The session id is appended to SPECIF, giving CS_BLKD_ plus 777; trim drops the
            // padding DBF gives to fixed-width character fields.
            assertEquals("CS_BLKD_777", reader.nextRow().getString("SPECIF").trim());
        }
        assertEquals("777", context.getSessionId());
    }

    @Test
    void exporterFilesAreKeptAndDf03GoesBackThroughTheConverter() throws Exception {
        // The exporter directory is an absolute local path, so its leading slash is dropped to
        // place it under the server root; for example /tmp/tester-case1/dbf-out becomes
        // SFTP_ROOT/tmp/tester-case1/dbf-out.
        Path out = Files.createDirectories(SFTP_ROOT.resolve(CASE.resolve("dbf-out").toString().substring(1)));
        // swt-out is created as well because both the swt and xml exporters read it.
        Files.createDirectories(SFTP_ROOT.resolve(CASE.resolve("swt-out").toString().substring(1)));
        Files.writeString(out.resolve("DF-03_0001.dbf"), "df03");
        Files.writeString(out.resolve("DF-05_0001.dbf"), "df05");
        PipelineContext context = new PipelineContext(new ArrayList<>());

        new WorkWithSftp(sftpFileService, converterService, fileManager, true, filePatterns, resultFileWriterService).run(context);

        // Both exporter files must be downloaded; names are sorted so their order does not matter.
        assertEquals(List.of("DF-03_0001.dbf", "DF-05_0001.dbf"),
                fileManager.getAllOutputAllDir().stream().map(File::getName).sorted().toList());
        // The converter's reply is uploaded to the dbf inbox under the name from its filename
        // header.
        assertEquals("reply to DBF-OK", Files.readString(SFTP_ROOT.resolve("dbf/in/DF-04_REPLY.dbf")));
        // A copy of the reply is also kept in the converted directory.
        assertTrue(Files.exists(fileManager.getConvertedDir().resolve("DF-04_REPLY.dbf")));
    }

    @Test
    void aServerWhoseKeyIsNotTheKnownOneIsRefused() throws Throwable {
        // SFTPConfig is built directly. While the server presents a key other than the known one,
        // opening a session must fail with the pool's exception rather than connect.
        TestSftp.withAnotherKnownKey(() -> assertThrows(PoolItemNotAvailableException.class,
                () -> new SFTPConfig(settings, resultFileWriterService).sftpSessionFactory().getSession()));
    }
}
