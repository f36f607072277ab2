/*
 * Moves the processed SWT file into an output directory chosen by the previous stage's status and
 * prefixes its name with a timestamp. If the file is no longer on disk, it writes the bytes held
 * in the ResultContainer instead. skipCompleted returns false so that the stage always runs, and
 * an earlier ERROR is returned again even after a successful move.
 */
package ru.tordenor.clearing.swt.importer.logic.stages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.StageResult;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Перемещение DBF файла в другую директорию
 */

@Component
public class ChangeDirOfFileStage extends Stage {

    /**
     * Dots separate the time fields, so the prefix contains no colons.
     */
    private final static DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy.MM.dd HH.mm.ss");

    private final ImportSWTServiceSettings settings;

    @Autowired
    public ChangeDirOfFileStage(ImportSWTServiceSettings settings) {
        this.settings = settings;
    }

    /**
     * Всегда нужно выполнять этот этап по скольку идёт перемещение файла и его нужно удалить из первоначального каталога
     *
     * @return false
     */
    @Override
    public boolean skipCompleted() {
        return false;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        File srcDir = new File(settings.getStore().getSrcDir());
        File outDir;
        // An ERROR from the preceding stage sends the file to outDirError; any other status sends
        // it to outDir.
        if (resultContainer.getLastStageStatus().equals(StageResult.ERROR)) {
            outDir = new File(settings.getStore().getOutDirError());
        } else {
            outDir = new File(settings.getStore().getOutDir());
        }
        File dbfFile = resultContainer.getSwtFile();


        // The source directory is only checked for existence and is not read otherwise.
        if (!srcDir.exists()) {
            log.error("{} does not exists!", "SettlementHouse_DocIn");
            return StageResult.ERROR;
        }
        if (!outDir.exists()) {
            log.warn("ouput directory {} does not exists! Trying to made new!", outDir.getAbsolutePath());
            // mkdir creates only the last path element, so a missing parent makes it return false
            // and the stage fails.
            if (!outDir.mkdir()) {
                log.error("{} does not exists!", "SettlementHouse_DocIn");
                return StageResult.ERROR;
            }
            log.error("Made dir {} successfully!", outDir.getName());
        }
        // The stage fails only when the file is missing and no bytes were loaded; either one alone
        // is enough to continue.
        if (!dbfFile.exists() && resultContainer.getSwtSource() == null) {
            log.error("{} does not exists!", "SWT file to save");
            return StageResult.ERROR;
        }

        // getName works even for a deleted file, since a File holds only the path.
        String newNameOfFile = TimeUtil.formatInstant(Instant.now(), FORMATTER) + "_" + dbfFile.getName();

        try {
            // With delete-src-files the load stage has already removed the source: the bytes it read are stored instead.
            if (dbfFile.exists()) Files.move(dbfFile.toPath(), outDir.toPath().resolve(newNameOfFile), StandardCopyOption.REPLACE_EXISTING);
            else Files.write(outDir.toPath().resolve(newNameOfFile), resultContainer.getSwtSource());
        } catch (IOException e) {
            log.error("Could not move file {}", e.getMessage());
            return StageResult.ERROR;
        }

        //в любом случае, файл мы переместим.
        //Но если этап прошёл с ошибкой, то результат процесса перемещения будет "ошибкой".
        if (resultContainer.getLastStageStatus().equals(StageResult.ERROR)) {
            return StageResult.ERROR;
        } else {
            return StageResult.COMPLETE;
        }
    }
}
