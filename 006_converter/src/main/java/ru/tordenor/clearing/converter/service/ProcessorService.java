/*
 * Handles an uploaded file: it stores the file in the upload directory via FileManager, resolves
 * the command to a conversion type and converts the file in non-console mode. Failures come back
 * inside the returned WorkResult instead of being thrown.
 */
package ru.tordenor.clearing.converter.service;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import ru.tordenor.clearing.converter.enums.TypeOfConversion;
import ru.tordenor.clearing.converter.service.components.WorkResult;

@Service
public class ProcessorService {
    private final static Logger log = LoggerFactory.getLogger(ProcessorService.class);

    private final FileManager fileManager;
    private final ConverterService converterService;

    @Autowired
    public ProcessorService(FileManager fileManager, ConverterService converterService) {
        this.fileManager = fileManager;
        this.converterService = converterService;
    }

    /**
     * Save file from MultipartFile at server and convert it with conversion command
     *
     * @param file    loaded file
     * @param command conversion command
     * @return work result with the converted file or the errors
     */
    public WorkResult processFileAndCommand(MultipartFile file, String command) {
        var workResult = new WorkResult();
        // The upload is stored before the command is parsed, so a bad command still leaves the
        // stored copy on disk. Any exception adds its message to the errors list, which receives
        // null when the exception carried no message, and setResult is not called.
        try {
            File fileToConversion = fileManager.storeIncomeFile(file);
            var conversion = TypeOfConversion.getTypeOfConversion(command);
            workResult.setResult(converterService.convert(fileToConversion, conversion, false));
        } catch (Exception exception) {
            log.error(exception.getMessage());
            workResult.getErrors().add(exception.getMessage());
        }
        return workResult;
    }
}
