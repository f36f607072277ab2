/*
 * Exposes the conversion over HTTP. POST /api/convert takes a multipart file plus a command
 * string, hands both to ProcessorService and answers with the bytes of the file the service
 * produced. If the WorkResult reports any error, or the result file cannot be read, the answer is
 * an empty 500 response instead.
 */
package ru.tordenor.clearing.converter.controller;

import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import ru.tordenor.clearing.converter.service.ProcessorService;
import ru.tordenor.clearing.converter.service.components.WorkResult;

@RestController
@RequestMapping("/api")
public class ConverterController {

    private static final Logger log = LoggerFactory.getLogger(ConverterController.class);

    private final ProcessorService processorService;

    @Autowired
    public ConverterController(ProcessorService processorService) {
        this.processorService = processorService;
    }

    @PostMapping("/convert")
    public ResponseEntity<byte[]> convertFile(@RequestPart("file") MultipartFile file, @RequestParam("command") String command) {
        log.debug("Request received, starting conversion");
        log.debug("File size: {}", file.getSize());
        WorkResult workResult = processorService.processFileAndCommand(file, command);
        // A non-empty error list counts as failure whatever the result holds. The details go only
        // to the log, and the client receives just the status.
        if (!workResult.getErrors().isEmpty()) {
            log.error("Error processing file: {}", workResult.getErrors());
            return ResponseEntity.internalServerError()
                    .body(null);
        }
        log.debug("Starting response transfer...");
        try {
            // The whole converted file is read into memory before the response is built. Its name
            // travels in a separate "filename" header, because the Content-Disposition value
            // carries no name.
            return ResponseEntity.ok()
                    .header("Content-Disposition", "attachment")
                    .header("filename", workResult.getResult().getName()
                    ).body(Files.readAllBytes(workResult.getResult().toPath()));
        } catch (IOException e) {
            log.error("Transfer error, can't read bytes from converted file", e);
            return ResponseEntity.internalServerError()
                    .body(null);
        }

    }
}
