/*
 * Reads the file named in the ResultContainer into memory and stores the bytes as swtSource for
 * the later stages. An empty file is treated as a read error, and any IOException notifies the
 * user and returns ERROR.
 */
package ru.tordenor.clearing.swt.importer.logic.stages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.UUID;

import org.springframework.stereotype.Component;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;

/**
 * Чтение файла с диска
 */
@Component
public class LoadFileFromDisk extends Stage {

    private final ImportSWTServiceSettings settings;
    private final SWTImportKafkaMessenger kafkaMessenger;

    public LoadFileFromDisk(ImportSWTServiceSettings settings,
                            SWTImportKafkaMessenger kafkaMessenger
                            ) {
        this.settings = settings;
        this.kafkaMessenger = kafkaMessenger;

    }

    @Override
    public StageResult process(ResultContainer resultContainer) {

        // A missing file throws NullPointerException here instead of returning ERROR.
        Objects.requireNonNull(resultContainer.getSwtFile());

        UUID taskUuid = resultContainer.getUuid();

        File swtFile = resultContainer.getSwtFile();

        byte[] fileBytes;

        try {
            log.debug("uuid {}. Read all bytes from source file {}", taskUuid, resultContainer.getSwtFile().getName());
            fileBytes = Files.readAllBytes(Paths.get(swtFile.getAbsolutePath()));
            if (fileBytes.length == 0)
                throw new IOException("Empty file");

            // The source is deleted only after a successful non-empty read; ChangeDirOfFileStage
            // then writes the kept bytes instead of moving the file.
            if (settings.getStore().isDeleteSrcFiles())
                Files.delete(swtFile.toPath());

        } catch (IOException e) {
            log.error(String.format("uuid %s. Can't read file %s", taskUuid, resultContainer.getSwtFile().getName()), e);
            if (kafkaMessenger != null)
                kafkaMessenger.notifyUserAboutErrorParsing(e, resultContainer);

            // If deletion fails after the read, the bytes are not stored and the stage still
            // reports ERROR.
            return StageResult.ERROR;
        }
        log.debug("uuid {}. Read all bytes from source file complete", taskUuid);

        resultContainer.setSwtSource(fileBytes);

        return StageResult.OK;
    }
}
