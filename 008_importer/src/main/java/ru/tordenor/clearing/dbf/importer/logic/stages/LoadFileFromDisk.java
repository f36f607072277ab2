/*
 * Reads the whole DBF file into the container as bytes, which ImportToDB then parses, and
 * optionally deletes the source once read. A missing file reference throws at once, while empty or
 * unreadable files notify the user and return ERROR.
 */
package ru.tordenor.clearing.dbf.importer.logic.stages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;

@Component
public class LoadFileFromDisk extends Stage {
    private final ImportDBFServiceSettings settings;
    private final DbfImportKafkaMessenger kafkaMessenger;

    @Autowired
    public LoadFileFromDisk(ImportDBFServiceSettings settings, DbfImportKafkaMessenger kafkaMessenger) {
        this.settings = settings;
        this.kafkaMessenger = kafkaMessenger;
    }

    /**
     * Читает байты dbf файла
     * @param resultContainer контейнер с параметрами и результатом
     * @return статус этапа
     */
    @Override
    public StageResult process(ResultContainer resultContainer) {
        Objects.requireNonNull(resultContainer.getDbfFile());
        UUID taskUuid = resultContainer.getUuid();
        File dbfFile = resultContainer.getDbfFile();

        byte[] fileBytes;

        try {
            log.debug("uuid {}. Read all bytes from source file {}", taskUuid, resultContainer.getDbfFile().getName());
            fileBytes = Files.readAllBytes(Paths.get(dbfFile.getAbsolutePath()));
            // Zero bytes become an IOException, so an empty file takes the same error path and
            // user notification as an unreadable one.
            if (fileBytes.length == 0) throw new IOException("Empty file");
            // Deletion happens only after a successful non-empty read; from then on
            // ChangeDirOfFileStage stores the container's bytes instead of moving the file.
            if (settings.getStore().isDeleteSrcFiles()) Files.delete(dbfFile.toPath());
        } catch (IOException e) {
            log.error(String.format("uuid %s. Can't read file %s", taskUuid, resultContainer.getDbfFile().getName()),
                    e);
            if (kafkaMessenger != null) kafkaMessenger.notifyUserAboutErrorParsing(e, resultContainer);
            return StageResult.ERROR;
        }

        log.debug("uuid {}. Read all bytes from source file complete", taskUuid);
        // The bytes are stored only on success, so after ERROR the container keeps whatever source
        // it held before.
        resultContainer.setDbfSource(fileBytes);
        return StageResult.OK;
    }
}
