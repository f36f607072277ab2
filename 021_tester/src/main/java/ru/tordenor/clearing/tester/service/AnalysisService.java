/*
 * Pairs each expected file with a matching output file and asks a remote checker service to
 * compare each pair, recording each outcome in the result file. startAnalysis first calls
 * makeListForChecking, which lists both directories through FileManager, classes every file as
 * DBF, SWT or XML with the injected patterns, and matches names by type and prefix. Each pair is
 * then posted as a multipart request, and only a body of exactly OK counts as success. An expected
 * file with no partner, or any other reply, writes an ERROR line and ends the process with status
 * 1, so later pairs are never checked.
 */
package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.enums.ResultFileTag;

@Service
public class AnalysisService {

    private static final Logger log = LoggerFactory.getLogger(AnalysisService.class);

    /**
     * Only output file names are tested against this, and a name qualifies if one of the four
     * codes appears anywhere in it; expected file names are not filtered by it.
     */
    private static final Pattern PATTERN_CODES_FOR_ANALYSIS = Pattern.compile(".*(DF-03|DF-05|DF-12|DF-14).*");
    private final FileManager fileManager;
    private final ResultFileWriterService resultFileWriterService;
    private final ApplicationSettings applicationSettings;
    /**
     * Must hold patterns for both DBF and SWT, since both are looked up unconditionally; a name
     * matching neither is classed as XML.
     */
    private final EnumMap<FileType, Pattern> filePatterns;

    @Autowired
    public AnalysisService(FileManager fileManager, ResultFileWriterService resultFileWriterService, ApplicationSettings applicationSettings, @Qualifier("filePatterns") EnumMap<FileType, Pattern> filePatterns) {
        this.fileManager = fileManager;
        this.resultFileWriterService = resultFileWriterService;
        this.applicationSettings = applicationSettings;
        this.filePatterns = filePatterns;
    }


    /**
     * Returns the result file path once every pair has passed, at which point the result file
     * holds one SUCCESS line per pair in pairing order.
     */
    public Path startAnalysis() {
        List<Pair<File, File>> listForChecking = makeListForChecking();
        String url = applicationSettings.getCheckerUrl();
        log.info("listForChecking: {}", listForChecking);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        for (Pair<File, File> filePair : listForChecking) {
            MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
            // The right side of each pair is the expected file and is sent as sourceFile; the left
            // side, the output file, is sent as targetFile.
            body.add("sourceFile", new FileSystemResource(filePair.getRight()));
            body.add("targetFile", new FileSystemResource(filePair.getLeft()));
            // The type comes from the output file name, with DBF tried before SWT, which is the
            // same order makeListForChecking uses to class it.
            body.add("type", filePatterns.get(FileType.DBF).matcher(filePair.getLeft().getName()).find() ? FileType.DBF : filePatterns.get(FileType.SWT).matcher(filePair.getLeft().getName()).find() ? FileType.SWT : FileType.XML);

            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);
            // A new RestTemplate is built for every pair; with Spring's default error handling, an
            // HTTP error status or a connection failure throws out of this method instead of
            // reaching the OK check.
            ResponseEntity<String> response = new RestTemplate().exchange(url, HttpMethod.POST, requestEntity, String.class);

            String checkerResponse = response.getBody();

            List<String> respHeaderList = response.getHeaders().get("result");
            // The first value of the checker's result header goes into the message, and a missing
            // or empty header gives an empty string.
            String res = (respHeaderList != null && !respHeaderList.isEmpty()) ? respHeaderList.get(0) : "";

            // Objects.equals lets a null body count as failure without throwing.
            if (!Objects.equals(checkerResponse, "OK")) {
                log.error("Checker response is {}, comparing file {} to {}",
                        checkerResponse, filePair.getLeft().getName(), filePair.getRight().getName());
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Result of checking two files output files %s and %s is equal: %s"
                        .formatted(filePair.getRight().getName(), filePair.getLeft().getName(), res + "\n"));
                // Exiting here leaves the SUCCESS lines already written for earlier pairs and
                // skips every remaining pair.
                System.exit(1);
            }
            log.info("Checker response is {}, comparing file {} to {}",
                    checkerResponse, filePair.getLeft().getName(), filePair.getRight().getName());
            resultFileWriterService.writeToResultFile(ResultFileTag.SUCCESS, "Result of checking two files output files %s and %s is equal: %s"
                    .formatted(filePair.getRight().getName(), filePair.getLeft().getName(), res + "\n"));
        }
        return resultFileWriterService.getResultFilePath();
    }

    /**
     * Builds the pairs as output file on the left and expected file on the right, writing ERROR
     * and exiting as soon as an expected file finds no partner.
     */
    public List<Pair<File, File>> makeListForChecking() {
        List<Pair<File, File>> list = new ArrayList<>();

        // getAllFiles returns both lists newest first, so the first qualifying output file for an
        // expected file is the most recently modified one.
        List<File> expected = fileManager.getAllExpectedDir();
        List<File> output = fileManager.getAllOutputAllDir();

        log.info("expected: {} | output: {}",
                expected.stream().map(f -> f.getName() + " | Last modified at: " +
                        LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault())).toList(),
                output.stream().map(f -> f.getName() + " | Last modified at: " +
                        LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault())).toList()
        );

        // Output files are never removed once matched, so one output file can pair with several
        // expected files.
        for (File expectedFile : expected) {
            boolean found = false;

            FileType expectedFileType = filePatterns.get(FileType.DBF).matcher(expectedFile.getName()).find() ? FileType.DBF : filePatterns.get(FileType.SWT).matcher(expectedFile.getName()).find() ? FileType.SWT : FileType.XML;

            for (File outputFile : output) {
                FileType outputFileType = filePatterns.get(FileType.DBF).matcher(outputFile.getName()).find() ? FileType.DBF : filePatterns.get(FileType.SWT).matcher(outputFile.getName()).find() ? FileType.SWT : FileType.XML;

                if (PATTERN_CODES_FOR_ANALYSIS.matcher(outputFile.getName()).find() && outputFileType == expectedFileType) {
                    // DBF and XML files are matched by a 5-character prefix, SWT files by a 12-character prefix
                    if (outputFileType == FileType.DBF || outputFileType == FileType.XML) {
                        // Example: two DBF-classed names ABCDE_1 and abcde_2 share the
                        // five-character prefix when case is ignored, so they pair and the inner
                        // loop stops.
                        if (outputFile.getName().substring(0, 5).equalsIgnoreCase(expectedFile.getName().substring(0, 5))) {
                            found = true;
                            list.add(Pair.of(outputFile, expectedFile));
                            break;
                        }
                    } else {
                        // SWT names must agree on their first 12 characters, ignoring case; a
                        // mismatch moves on to the next output file.
                        if (!outputFile.getName().substring(0, 12).equalsIgnoreCase(expectedFile.getName().substring(0, 12))) {
                            continue;
                        }
                        found = true;
                        list.add(Pair.of(outputFile, expectedFile));
                        break;
                    }
                }
            }
            // A single missing partner ends the run before any checker request is sent, because
            // startAnalysis only posts once this list is complete.
            if (!found) {
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Expected file was not found in output. Expected file: " + expectedFile + ". Location: " + getClass().getSimpleName());
                System.exit(1);
            }
        }
        return list;
    }
}
