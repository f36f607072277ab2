package ru.tordenor.clearing.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

/**
 * The replies for DF-03 and DF-12 files, over POST /api/convert and on the command line.
 */
@SpringBootTest(properties = "spring.config.location=src/test/resources/test-config/")
@AutoConfigureMockMvc
class ConverterTest {

    static final Charset CP866 = Charset.forName("cp866");

    static {
        new File("target/converter-store").mkdirs();
    }

    @Autowired
    MockMvc mvc;

    static byte[] dbf(String... refs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DBFWriter writer = new DBFWriter(out, CP866)) {
            writer.setFields(new DBFField[]{new DBFField("DOCNM_REF", DBFDataType.CHARACTER, 20),
                    new DBFField("IMP_RESULT", DBFDataType.CHARACTER, 3)});
            for (String ref : refs) {
                writer.addRecord(new Object[]{ref, ""});
            }
        }
        return out.toByteArray();
    }

    static List<String> impResults(InputStream in) {
        List<String> results = new ArrayList<>();
        try (DBFReader reader = new DBFReader(in, CP866)) {
            Object[] row;
            while ((row = reader.nextRecord()) != null) {
                results.add(row[1] == null ? "" : row[1].toString().trim());
            }
        }
        return results;
    }

    @Test
    void restRepliesToDbfSwtAndXml() throws Exception {
        byte[] df12 = mvc.perform(multipart("/api/convert")
                        .file(new MockMultipartFile("file", "DF-12_S_PRC2612171030_1.DBF", null, dbf("REF1", "REF2")))
                        .param("command", "DBF-OK"))
                .andExpect(status().isOk())
                .andExpect(header().string("filename", "DF-13_S_PRC2612171030_1.DBF"))
                .andReturn().getResponse().getContentAsByteArray();
        assertEquals(List.of("OK", "OK"), impResults(new ByteArrayInputStream(df12)));

        String swt = "To:RDS\nFrom:TORDENOR\nType:580\nDate/Time:20261217/1030\n:20:REF1\n";
        String reply = new String(mvc.perform(multipart("/api/convert")
                        .file(new MockMultipartFile("file", "KS_RDC_DF-12_fund_261217103000123.txt", null, swt.getBytes(CP866)))
                        .param("command", "SWT"))
                .andExpect(status().isOk())
                .andExpect(header().string("filename", "RDC_KS_DF-13_fund-261217103000123.txt"))
                .andReturn().getResponse().getContentAsByteArray(), CP866);
        assertTrue(reply.startsWith("To:TORDENOR\nFrom:RDS\nType:596\nDate/Time:20261217/1030\n:20:REF1\n:21:REF1\n:76:EXECUTED"), reply);

        String xml = "<DOCUMENT><OBJECT DOCNM_REF=\"R1\" PAY_DATE=\"2026-12-17\" IMP_RESULT=\"\"/>"
                + "<OBJECT DOCNM_REF=\"R2\" PAY_DATE=\"2026-12-17\" IMP_RESULT=\"\"/></DOCUMENT>";
        String xmlReply = mvc.perform(multipart("/api/convert")
                        .file(new MockMultipartFile("file", "DF-03_X_2612171030.xml", null, xml.getBytes()))
                        .param("command", "XML-OK"))
                .andExpect(status().isOk())
                .andExpect(header().string("filename", "DF-04_X_2612171030.xml"))
                .andReturn().getResponse().getContentAsString();
        assertEquals(2, xmlReply.split("IMP_RESULT=\"OK\"", -1).length - 1, xmlReply);
        String exceptOne = mvc.perform(multipart("/api/convert")
                        .file(new MockMultipartFile("file", "DF-03_X_2612171031.xml", null, xml.getBytes()))
                        .param("command", "XML--OK"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertTrue(exceptOne.indexOf("IMP_RESULT=\"!OK\"") < exceptOne.indexOf("IMP_RESULT=\"OK\""), exceptOne);
        assertEquals(1, exceptOne.split("IMP_RESULT=\"!OK\"", -1).length - 1, exceptOne);

        mvc.perform(multipart("/api/convert")
                        .file(new MockMultipartFile("file", "DF-99_unknown.DBF", null, dbf("REF1")))
                        .param("command", "DBF-OK"))
                .andExpect(status().isInternalServerError());
    }

    @Test
    void swtWithA35BLineWithoutIsinIsAnswered() throws Exception {
        String swt = "To:RDS\nFrom:TORDENOR\nType:580\nDate/Time:20261217/1031\n:20:REF2\n:35B:ABC\n";
        mvc.perform(multipart("/api/convert")
                        .file(new MockMultipartFile("file", "KS_RDC_DF-12_fund_261217103100123.txt", null, swt.getBytes(CP866)))
                        .param("command", "SWT"))
                .andExpect(status().isOk());
    }

    @Test
    void consoleModeWritesTheReplyBesideTheSource() throws Exception {
        Path dir = Files.createTempDirectory("convert");
        File source = dir.resolve("DF-03_S_PRC2612171030_1.DBF").toFile();
        Files.write(source.toPath(), dbf("REF1", "REF2", "REF3"));

        // README's command line, while another program (the REST service) holds the configured port
        try (ServerSocket busy = new ServerSocket(0)) {
            Process run = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "-Dserver.port=" + busy.getLocalPort(),
                    SwtDbfConverterApplication.class.getName(), "--spring.config.location=src/test/resources/test-config/",
                    "--convert", "DBF--OK", source.getPath()).inheritIO().start();
            assertEquals(0, run.waitFor());
        }
        File reply = dir.resolve("DF-04_S_PRC2612171030_1.DBF").toFile();
        try (InputStream in = new FileInputStream(reply)) {
            assertEquals(List.of("!OK", "OK", "OK"), impResults(in));
        }
    }
}
