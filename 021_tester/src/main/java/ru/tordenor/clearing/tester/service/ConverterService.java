/*
 * Sends one file to a remote converter service and stores the returned bytes as a new file in
 * FileManager's converted directory. The request is multipart, carrying the file and the direct
 * command of the chosen conversion type; the converter URL is read from settings once, at
 * construction. On success the response's filename header names the stored file, and the method
 * returns that file. Any failure writes an ERROR line to the result file and ends the process with
 * status 1.
 */
package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.enums.TypeOfConversion;

@Service
public class ConverterService {

    private static final Logger log = LoggerFactory.getLogger(ConverterService.class);

    private final String CONVERTER_URL;
    private final FileManager fileManager;
    private final ResultFileWriterService resultFileWriterService;

    @Autowired
    public ConverterService(ApplicationSettings settings, FileManager fileManager, ResultFileWriterService resultFileWriterService) {
        CONVERTER_URL = settings.getConverterUrl();
        this.fileManager = fileManager;
        this.resultFileWriterService = resultFileWriterService;
    }

    /**
     * Throws IOException when the converted file cannot be created or written, including when a
     * file of the same name already exists in the converted directory.
     */
    public File convertFile(File fileForConversion, TypeOfConversion typeOfConversion) throws IOException {
        log.info("Start of conversion communication...");

        log.info("Sending file {} to converter service", fileForConversion.getAbsolutePath());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        log.info("Setting up request.");
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", new FileSystemResource(fileForConversion));
        body.add("command", typeOfConversion.getDirectCommand());
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(body, headers);

        log.info("Rest communication started...");
        try {
            log.debug("Sending request to {}", CONVERTER_URL);
            // Spring's default error handler turns 4xx and 5xx replies into a RestClientException
            // subclass, so those replies are handled by the catch block below.
            ResponseEntity<byte[]> responseEntity = new RestTemplate().exchange(CONVERTER_URL, HttpMethod.POST, requestEntity, byte[].class);
            log.debug("Request sent...");
            // Only exactly 200 is accepted; any other status that does not throw, such as 201,
            // takes the else branch.
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                List<String> filenames = responseEntity.getHeaders().get("filename");
                if (filenames == null || filenames.isEmpty()) {
                    resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Could not get filename from server. " + "Location: " + getClass().getSimpleName());
                    System.exit(1);
                }

                log.info("Writing feedback from server to directory.");
                // Only the first filename value is used when the header repeats.
                String filename = filenames.get(0);
                // A null body is stored as an empty file rather than treated as a failure.
                byte[] feedback = Optional.ofNullable(responseEntity.getBody()).orElse(new byte[0]);
                // The server-supplied name passes through makeNewFileInDirectory, which rejects
                // names that resolve outside the converted directory.
                File resultFile = fileManager.makeNewFileInDirectory(fileManager.getConvertedDir().toFile(), filename);
                Files.write(resultFile.toPath(), feedback);
                return resultFile;
            } else {
                log.error("Response status code was not OK! HTTP status: {}", responseEntity.getStatusCode());
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Failed to convert file. Server returned: " + responseEntity.getStatusCode() + ". Location: " + getClass().getSimpleName());
                System.exit(1);
            }
        } catch (RestClientException e) {
            log.error(e.getMessage());
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Failed to convert file. Server communication error: " + e.getMessage() + ". Location: " + getClass().getSimpleName());
            System.exit(1);
        }
        // Not reached in practice: every failure path above writes an ERROR line and exits the
        // process.
        return null;
    }
}
