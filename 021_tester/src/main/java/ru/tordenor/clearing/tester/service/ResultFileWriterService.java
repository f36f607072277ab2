/*
 * Appends tagged text lines to the result file provided by FileManager, creating the file on the
 * first write. The file is looked up on every call, so a changed result file in FileManager is
 * picked up without restart.
 */
package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.enums.ResultFileTag;

@Service
public class ResultFileWriterService {

    private static final Logger log = LoggerFactory.getLogger(ResultFileWriterService.class);

    private final FileManager fileManager;

    public ResultFileWriterService(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    /**
     * Используется для записи данных в результирующий файл. Всегда записывает в конец файла
     *
     * @param tag     - теги для определения типа сообщения (см. {@link ResultFileTag})
     * @param context - сообщение
     */
    public void writeToResultFile(ResultFileTag tag, String context) {
        File resultFile = fileManager.getResultFile();
        // Produces "[tag] context" plus a newline, for example a tag printing as ERROR and context
        // "x" give "[ERROR] x\n". Braces inside context are not re-parsed because it is an
        // argument, not the pattern.
        String resultText = MessageFormat.format("[{0}] {1}\n", tag.toString(), context);
        try {
            // CREATE with APPEND never truncates existing content; Files.writeString encodes the
            // text as UTF-8.
            Files.writeString(
                    resultFile.toPath(),
                    resultText,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND
            );
            log.info("Text: {} | Writing to file {}", resultText, resultFile.getAbsolutePath());
        } catch (IOException e) {
            log.error("Failed to write to file: {} -> {}. Text: {}", e.getClass().getSimpleName(), e.getMessage(),
                    resultText);
            // Wrapping as unchecked lets callers skip a throws clause, but a write failure still
            // ends the calling operation.
            throw new RuntimeException(e);
        }
    }

    public Path getResultFilePath() {
        return fileManager.getResultFile().toPath();
    }
}
