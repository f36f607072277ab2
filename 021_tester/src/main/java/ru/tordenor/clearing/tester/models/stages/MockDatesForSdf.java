/*
 * Stamps the current date into test input files before they are used. getAllFilesInInputFolder
 * scans every input directory from FileManager and sorts the files into three lists: XML files
 * whose names contain "DF-52", SWT files, and DBF files whose names contain "DF-01". run then
 * rewrites each file in place. XML files get the date of every DF52 object set to today. In SWT
 * files, every line containing "Date/Time:" is replaced with the current timestamp. In DBF files,
 * every row's date is set to today. An XML or DBF read or write failure writes an ERROR entry to
 * the result file and ends the process with status 1, while an SWT failure is rethrown as a
 * RuntimeException.
 */
package ru.tordenor.clearing.tester.models.stages;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.models.dbf.DF01Object;
import ru.tordenor.clearing.tester.models.xml.DocumentTag;
import ru.tordenor.clearing.tester.models.xml.objects.DF52ObjectTag;
import ru.tordenor.clearing.tester.models.xml.objects.ObjectTag;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

/**
 * Class for mocking dates in eligible files for SDF, to make this files suitable for testing
 */
public class MockDatesForSdf implements Stage {

    private static final Logger log = LoggerFactory.getLogger(MockDatesForSdf.class);

    /**
     * Both patterns are used with find() and are wrapped in ".*", so a name qualifies if "DF-52"
     * (or "DF-01") appears anywhere in it. They narrow the configured XML and DBF patterns; SWT
     * files get no extra name filter.
     */
    private static final Pattern PATTERN_MOCK_DATE_XML = Pattern.compile(".*(?:DF-52).*");
    private static final Pattern PATTERN_MOCK_DATE_DBF = Pattern.compile(".*(?:DF-01).*");
    private final FileManager fileManager;
    private final XmlMapper xmlMapper;
    /**
     * Must hold entries for XML, SWT and DBF, because getAllFilesInInputFolder calls matcher() on
     * each of them for every file it scans.
     */
    private final EnumMap<FileType, Pattern> filePatterns;
    private final ResultFileWriterService resultFileWriterService;

    public MockDatesForSdf(FileManager fileManager,
                           XmlMapper xmlMapper,
                           EnumMap<FileType, Pattern> filePatterns,
                           ResultFileWriterService resultFileWriterService) {
        this.fileManager = fileManager;
        this.xmlMapper = xmlMapper;
        this.filePatterns = filePatterns;
        this.resultFileWriterService = resultFileWriterService;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException, IOException {
        log.info("Start mocking dates in eligible files");
        Map<FileType, List<File>> eligibleFiles = getAllFilesInInputFolder();
        // The map built by getAllFilesInInputFolder always has all three keys, so none of these
        // get() calls returns null. The stage returns early only when all three lists are empty.
        if (eligibleFiles.get(FileType.XML).isEmpty() &&
                eligibleFiles.get(FileType.SWT).isEmpty() &&
                eligibleFiles.get(FileType.DBF).isEmpty()) {
            log.debug("Eligible files for mock were not found. Skipping stage...");
            return;
        }
        // Files are processed in the order XML, then SWT, then DBF. Each file is overwritten in
        // its original location.
        eligibleFiles.get(FileType.XML).forEach(this::mockDateInXmlFile);
        eligibleFiles.get(FileType.SWT).forEach(this::mockDateInSwtFile);
        eligibleFiles.get(FileType.DBF).forEach(this::mockDateInDbfFile);
        log.info("Finish mocking dates in eligible files");
    }

    private Map<FileType, List<File>> getAllFilesInInputFolder() {
        // The map itself is immutable, but its values are mutable ArrayLists, so the scanning loop
        // below can add files to them.
        Map<FileType, List<File>> eligibleFiles =
                Map.ofEntries(
                        new AbstractMap.SimpleEntry<>(FileType.XML, new ArrayList<>()),
                        new AbstractMap.SimpleEntry<>(FileType.SWT, new ArrayList<>()),
                        new AbstractMap.SimpleEntry<>(FileType.DBF, new ArrayList<>()));
        for (File dir : fileManager.getAllInputDir()) {
            log.trace("Scan files in {}", dir);
            // listFiles returns null when the path is not a directory or cannot be read. An
            // existing empty directory gives an empty array instead, so its loop simply does
            // nothing.
            File[] fls = dir.listFiles(File::isFile);
            if (fls == null) {
                log.warn("Directory empty or not exist = {}", dir);
                continue;
            }

            // The else-if chain puts each file in at most one list. An XML-pattern name without
            // "DF-52" is not rejected at that point; it falls through to the SWT and DBF checks.
            for (File f : fls) {
                if (filePatterns.get(FileType.XML).matcher(f.getName()).find() &&
                        PATTERN_MOCK_DATE_XML.matcher(f.getName()).find()) {
                    eligibleFiles.get(FileType.XML).add(f);
                } else if (filePatterns.get(FileType.SWT).matcher(f.getName()).find()) {
                    eligibleFiles.get(FileType.SWT).add(f);
                } else if (filePatterns.get(FileType.DBF).matcher(f.getName()).find() &&
                        PATTERN_MOCK_DATE_DBF.matcher(f.getName()).find()) {
                    eligibleFiles.get(FileType.DBF).add(f);
                }
            }
        }

        return eligibleFiles;
    }

    private void mockDateInSwtFile(File file) {
        log.debug("Mocking dates in file: {}", file.getAbsolutePath());
        //noinspection SpellCheckingInspection
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMdd/HHmm");
        try {
            List<String> data = Files.readAllLines(file.toPath(), Charset.forName("windows-1251"));
            // The whole line is replaced, so any text before or after "Date/Time:" on that line is
            // lost. The time is read separately for each matching line.
            data = data.stream()
                    .map(s -> s.contains("Date/Time:")
                            ? "Date/Time:" + LocalDateTime.now().format(dtf)
                            : s)
                    .toList();
            // Writes the lines back in the same windows-1251 charset they were read with. The file
            // is truncated first, and a line separator follows every line.
            Files.write(file.toPath(), data, Charset.forName("windows-1251"));
        } catch (IOException e) {
            log.error("Exception on reading or writing SWT file: {}. Message: {}", file, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void mockDateInXmlFile(File file) {
        log.debug("Mocking dates in file: {}", file.getAbsolutePath());
        // System.exit in the catch below does not return, so documentTag is always set once
        // execution reaches the check that follows.
        DocumentTag documentTag = null;
        try {
            documentTag = xmlMapper.readValue(file, DocumentTag.class);
        } catch (IOException e) {
            log.error("Exception on reading XML file: {}. Message: {}", file, e.getMessage());
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't read file " +
                    file.getAbsolutePath() + ". Location: " + this.getClass().getSimpleName());
            System.exit(1);
        }
        // The file is rewritten only when the document has at least one object. A document with no
        // objects is left untouched on disk.
        if (!documentTag.getObjects().isEmpty()) {
            for (ObjectTag o : documentTag.getObjects()) {
                // Objects of other ObjectTag types keep their values; only DF52 objects get
                // today's date.
                if (o instanceof DF52ObjectTag) {
                    ((DF52ObjectTag) o).setDate(LocalDate.now());
                }
            }
            try {
                xmlMapper.writeValue(file, documentTag);
            } catch (IOException e) {
                log.error("Exception on writing XML file: {}. Message: {}", file, e.getMessage());
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't write file " +
                        file.getAbsolutePath() + ". Location: " + this.getClass().getSimpleName());
                System.exit(1);
            }
        }
    }

    private void mockDateInDbfFile(File file) {
        log.debug("Mocking dates in file: {}", file.getAbsolutePath());
        // Reading file rows
        List<DF01Object> objects = new ArrayList<>();
        // cp866 is used both here and in the writer below, so character fields are decoded and
        // re-encoded with the same charset.
        try (DBFReader reader = new DBFReader(new FileInputStream(file), Charset.forName("cp866"))) {
            DBFRow row;
            // Every row is loaded into memory before the file is touched, because the same path is
            // then emptied and written again.
            while ((row = reader.nextRow()) != null) {
                objects.add(DF01Object.toDFObject(row));
            }
        } catch (DBFException | IOException e) {
            log.error("Exception on reading DBF file: {}. Message: {}", file, e.getMessage());
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't read file " +
                    file.getAbsolutePath() + ". Location: " + this.getClass().getSimpleName());
            System.exit(1);
        }
        // Deleting and creating file for writing
        try {
            // The file must be fully read before this point. After the delete, the objects list is
            // the only copy of the data.
            Files.delete(file.toPath());
            Files.createFile(file.toPath());
        } catch (IOException e) {
            log.error("Exception on deleting DBF file: {}. Message: {}", file, e.getMessage());
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't create/delete file " +
                    file.getAbsolutePath() + ". Location: " + this.getClass().getSimpleName());
            System.exit(1);
        }
        // Mocking dates
        objects.forEach(o -> o.setDat(LocalDate.now()));
        // Writing file rows
        try (DBFWriter writer = new DBFWriter(new FileOutputStream(file), Charset.forName("cp866"))) {
            // The header is set from DF01Object.getFields before any record is added. Each record
            // array is then written against those fields.
            writer.setFields(DF01Object.getFields());
            for (DF01Object o : objects) {
                writer.addRecord(o.toObjectArray());
            }
        } catch (DBFException | IOException e) {
            log.error("Exception on writing DBF file: {}. Message: {}", file, e.getMessage());
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't write file " +
                    file.getAbsolutePath() + ". Location: " + this.getClass().getSimpleName());
            System.exit(1);
        }
    }
}
