/*
 * Archives the DBF file after the import stages. It moves the file into the normal output
 * directory, or into the error directory when the container's last stage status is ERROR, and
 * renames it with a timestamp prefix. If the source was already deleted after loading, it writes
 * the bytes held in the container instead. The stage runs even for containers already marked
 * COMPLETE, and it still returns ERROR after archiving a failed import, so the failure carries
 * forward.
 */
package ru.tordenor.clearing.dbf.importer.logic.stages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.StageResult;
import ru.tordenor.platform.utils.time.TimeUtil;

@Component
public class ChangeDirOfFileStage extends Stage {
    /**
     * Time parts are separated by dots rather than colons, so the formatted prefix stays usable
     * inside a file name.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy.MM.dd HH.mm.ss");

    private final ImportDBFServiceSettings settings;

    @Autowired
    public ChangeDirOfFileStage(ImportDBFServiceSettings settings) {
        this.settings = settings;
    }


    /**
     * Overrides the default so that archiving is not skipped for a container whose stage is
     * already COMPLETE.
     */
    @Override
    public boolean skipCompleted() {
        return false;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        File srcDir = new File(settings.getStore().getSrcDir());
        File outDir;
        if (resultContainer.getLastStageStatus().equals(StageResult.ERROR)) {
            outDir = new File(settings.getStore().getOutDirError());
        } else {
            outDir = new File(settings.getStore().getOutDir());
        }
        File dbfFile = resultContainer.getDbfFile();

        if (!srcDir.exists()) {
            log.error("SettlementHouse_DocIn does not exists!");
            return StageResult.ERROR;
        }

        if (!outDir.exists()) {
            log.warn("ouput directory {} does not exists! Trying to made new!", outDir.getAbsolutePath());
            // mkdir creates only the last path element, so a missing parent directory makes this
            // fail and the stage returns ERROR.
            boolean made = outDir.mkdir();
            if (!made) {
                log.error("SettlementHouse_DocIn does not exists!");
                return StageResult.ERROR;
            }
            log.error("Made dir {} successfully!", outDir.getName());
        }

        // The stage needs either the file still on disk or the bytes read by the load stage; with
        // neither there is nothing to store.
        if (!dbfFile.exists() && resultContainer.getDbfSource() == null) {
            log.error("DBF file to save does not exists!");
            return StageResult.ERROR;
        }

        // The timestamp prefix keeps repeated imports of the same file name apart;
        // REPLACE_EXISTING below only matters when two such files arrive within the same second.
        String newNameOfFile = TimeUtil.formatInstant(Instant.now(), FORMATTER) + "_" + dbfFile.getName();

        try {
            // With delete-src-files the load stage has already removed the source: the bytes it read are stored instead.
            if (dbfFile.exists()) Files.move(dbfFile.toPath(), outDir.toPath().resolve(newNameOfFile), StandardCopyOption.REPLACE_EXISTING);
            else Files.write(outDir.toPath().resolve(newNameOfFile), resultContainer.getDbfSource());
        } catch (IOException e) {
            log.error("Could not move file {}", e.getMessage());
            return StageResult.ERROR;
        }

        // check fail
        if (resultContainer.getLastStageStatus().equals(StageResult.ERROR)) {
            // The result mirrors the preceding status: ERROR stays ERROR even though the file was
            // stored, and anything else ends the import as COMPLETE.
            return StageResult.ERROR;
        } else {
            return StageResult.COMPLETE;
        }
    }
}
