/*
 * Collects files produced by the exporter and forwards converted ones to the importer. run first
 * makes sure the PipelineContext has an output directory, creating one through FileManager if it
 * does not. While isNeedToWaitExporter is true, every file from getProcessedByExportFiles is saved
 * into that directory. Files whose names contain DF-03 or DF-12 are converted with a type chosen
 * from the configured file patterns, and the result is sent to the importer. The first conversion
 * clears the flag, so later runs of the same instance skip fetching. Each run ends by resetting
 * the context's sent-to-import list and output directory, so the next run creates a new directory.
 */
package ru.tordenor.clearing.tester.models.stages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.enums.TypeOfConversion;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.StageWithDelay;
import ru.tordenor.clearing.tester.service.ConverterService;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.IFileGetterService;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

/**
 * Class for saving received on exporter files from SFTP and converting eligible files
 */
public class WorkWithSftp implements StageWithDelay {

    private static final Logger log = LoggerFactory.getLogger(WorkWithSftp.class);

    /**
     * Matched with find(), so any file name containing "DF-56" counts as the stopping signal in
     * isStoppingSignalIn.
     */
    private static final Pattern PATTERN_STOPPING_SIGNAL_DF_56 = Pattern.compile("DF-56");
    private static final Pattern PATTERN_CONVERTER_SIGNAL = Pattern.compile(".*(?:DF-03|DF-12).*");

    private final IFileGetterService fileGetterService;
    private final ConverterService converterService;
    private final FileManager fileManager;
    /**
     * Not final: run sets it to false after the first successful conversion, and nothing shown
     * sets it back to true.
     */
    private boolean isNeedToWaitExporter;
    private final EnumMap<FileType, Pattern> filePatterns;
    private final ResultFileWriterService resultFileWriterService;

    public WorkWithSftp(IFileGetterService fileGetterService,
                        ConverterService converterService,
                        FileManager fileManager,
                        boolean isNeedToWaitExporter,
                        @Qualifier("filePatterns") EnumMap<FileType, Pattern> filePatterns,
                        ResultFileWriterService resultFileWriterService) {
        this.fileGetterService = fileGetterService;
        this.converterService = converterService;
        this.fileManager = fileManager;
        this.isNeedToWaitExporter = isNeedToWaitExporter;
        this.filePatterns = filePatterns;
        this.resultFileWriterService = resultFileWriterService;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException, IOException {
        // A directory already stored in the context is reused. Otherwise a new one is created and
        // stored, so that it can be reused until the cleanup at the end of run.
        File directoryForSavingFile = context.getCurrentDirForSaving();
        if (directoryForSavingFile == null) {
            log.info("Trying to make new output dir...");
            directoryForSavingFile = fileManager.makeNewOutputDirectory();
            context.setCurrentDirForSaving(directoryForSavingFile);
        }
        log.info("Is waiting exporter: {}", isNeedToWaitExporter);
        if (isNeedToWaitExporter) {
            log.info("Start of analyzing files...");
            List<File> exporterFiles = fileGetterService.getProcessedByExportFiles(true);
            log.info("exporter files: {}", exporterFiles);
            for (File loadedFile : exporterFiles) {
                log.info("Processing file: {}", loadedFile.getAbsolutePath());
                // Saving file
                fileManager.saveOutputFileToDir(directoryForSavingFile, loadedFile);
                // Converting file if need
                if (isConvertableFile(loadedFile)) {
                    log.info("File for conversion found. Sending it to conversion service...");
                    TypeOfConversion typeOfConversion = getTypeOfConversionByFile(loadedFile);
                    if (typeOfConversion != null) {
                        // Clearing the flag below does not stop the loop, so the remaining files
                        // in this batch are still saved and converted.
                        File convertedFile = converterService.convertFile(loadedFile, typeOfConversion);
                        //Sending converted file to importer
                        fileGetterService.sendFileToImporter(convertedFile);
                        // Unblocking the stage
                        isNeedToWaitExporter = false;
                    }
                }
            }
        }
        log.info("Finished step working with sftp. Cleaning up context...");
        // Runs even when no fetching happened, so every run leaves an empty sent-to-import list
        // and no output directory in the context.
        context.setSentToImportFiles(new ArrayList<>());
        context.setCurrentDirForSaving(null);
    }

    private boolean isConvertableFile(File file) {
        String filename = file.getName();
        Matcher matcher = PATTERN_CONVERTER_SIGNAL.matcher(filename);

        return matcher.find();
    }

    /**
     * Patterns are tried in the order DBF, SWT, XML, so a name matching more than one gets the
     * first match. A name matching none writes an ERROR entry and ends the process.
     */
    private TypeOfConversion getTypeOfConversionByFile(File fileForConversion) {
        String filename = fileForConversion.getName();
        if (filePatterns.get(FileType.DBF).matcher(filename).find()) {
            return TypeOfConversion.DBF_ALL_STRINGS_OK;
        } else if (filePatterns.get(FileType.SWT).matcher(filename).find()) {
            return TypeOfConversion.SWT;
        } else if (filePatterns.get(FileType.XML).matcher(filename).find()) {
            return TypeOfConversion.XML_ALL_STRINGS_OK;
        } else {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR,
                    "Conversion type based on filename does not exist.");
            System.exit(1);
        }
        return null;
    }

    /**
     * Returns true on the first file whose name contains "DF-56", and false for an empty list.
     */
    private boolean isStoppingSignalIn(List<File> list) {
        for (File file : list) {
            Matcher matcher = PATTERN_STOPPING_SIGNAL_DF_56.matcher(file.getName());
            if (matcher.find()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports a fixed 30-second delay, longer than the 10 seconds used by the clearing session
     * stages.
     */
    @Override
    public long getSecondsDelay() {
        return 30;
    }
}
