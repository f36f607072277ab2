package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.config.SFTPConfig;
import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.enums.ResultFileTag;

/**
 * <p>Отвечает за получение и обработку файлов из sftp сервиса</p>
 * <p>Используется только в профиле НЕ dev (отрицание)</p>
 */
@Profile("!dev")
@Service("sftServiceBean")
public class SftpFileService implements IFileGetterService {

    private static final Logger log = LoggerFactory.getLogger(SftpFileService.class);

    private final SFTPConfig.SftpGateway sftpGateway;
    private final EnumMap<FileType, Pattern> filePatterns;
    private final ApplicationSettings settings;
    private final ResultFileWriterService resultFileWriterService;

    public SftpFileService(SFTPConfig.SftpGateway sftpGateway,
                           @Qualifier("filePatterns") EnumMap<FileType, Pattern> filePatterns,
                           ApplicationSettings settings,
                           ResultFileWriterService resultFileWriterService) {
        this.sftpGateway = sftpGateway;
        this.filePatterns = filePatterns;
        this.settings = settings;
        this.resultFileWriterService = resultFileWriterService;
    }

    /**
     * Ответственен за отправку файла в импортер
     * @param  file - файл для отправки в импортер
     */
    @Override
    public void sendFileToImporter(File file) {
        log.info("Starting sending file to importer...");
        // A null or missing file ends the process with code 1 before any gateway call.
        if (file == null || !file.exists()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Could not load null or empty file! Location: " + this.getClass().getSimpleName());
            System.exit(1);
        }

        log.info("Choosing importer...");
        // Patterns are tried in the order DBF, SWT, XML with find(), so the first match wins.
        // There is no try block here: a missing pattern or a gateway failure propagates to the
        // caller.
        if (filePatterns.get(FileType.DBF).matcher(file.getName()).find()) {
            log.info("Choose dbf importer... File: {}", file);
            sftpGateway.sendToDbfSftp(file);
        } else if (filePatterns.get(FileType.SWT).matcher(file.getName()).find()) {
            log.info("Choose swt importer... File: {}", file);
            sftpGateway.sendToSwtSftp(file);
        } else if (filePatterns.get(FileType.XML).matcher(file.getName()).find()) {
            log.info("Choose xml importer... File: {}", file);
            sftpGateway.sendToXmlSftp(file);
        } else {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Importer not found, check file's extension.");
            System.exit(1);
        }
        log.info("Finished sending file to importer...");
    }

    /**
     * Files already returned, kept for the lifetime of the bean. The set only grows and compares
     * File objects by path.
     */
    private final Set<File> receivedFiles = new HashSet<>();

    /**
     * Ответственен за получение результатов выгрузки
     * @param isCleanUp True - при обращении дополнительно происходит отсев уже полученных файлов через {@link #receivedFiles}
     */
    @Override
    public List<File> getProcessedByExportFiles(boolean isCleanUp) {
        return getAllFiles(
                settings.getSftp().getDbf().getExporter().getOutDir(),
                settings.getSftp().getSwt().getExporter().getOutDir(),
                settings.getSftp().getXml().getExporter().getOutDir(),
                isCleanUp
        );
    }


    /**
     * Убирает из списка уже полученные ранее файлы и запоминает новые. Используется {@link #getAllFiles(String, String, String, boolean)}
     * @param inFiles - полученные выгруженные файлы при обращении за ними.
     */
    private void cleanUpLocalFileRepository(List<File> inFiles) {
        // Remove first, then remember. For example, a first call {a, b} returns a and b; a later
        // call {a, b, c} returns only c.
        inFiles.removeAll(receivedFiles);
        receivedFiles.addAll(inFiles);
    }

    /**
     * <p>
     *     Собирает все результаты выгрузки из sftp. Используется {@link #getProcessedByExportFiles(boolean)}
     * </p>
     * @param dbfPath - путь к выгрузке dbf
     * @param swtPath - путь к выгрузке swt (может быть идентигичным dbf, тогла вызов метода не производится)
     * @param xmlPath - путь к выгрузке xml  (может быть идентигичным dbf или swt, тогла вызов метода не производится)
     * @param isCleanUp - если true, то инициализируется {@link #cleanUpLocalFileRepository(List)}
     * @return - новые полученные файлы
     */
    private List<File> getAllFiles(String dbfPath, String swtPath, String xmlPath, boolean isCleanUp) {
        log.debug("Starting getAllFiles...");
        log.debug("dbfPath: {}", dbfPath);
        log.debug("swtPath: {}", swtPath);
        log.debug("xmlPath: {}", xmlPath);

        List<File> inFiles = new ArrayList<>();

        inFiles.addAll(sftpGateway.listDbfExporterFiles(dbfPath));
        // Identical paths are listed only once. Only exact string equality counts, so "/out" and
        // "/out/" are both listed. A null swtPath throws here.
        if (!swtPath.equals(dbfPath))
            inFiles.addAll(sftpGateway.listSwtExporterFiles(swtPath));
        // The XML directory is skipped when it equals either of the other two paths.
        if (!xmlPath.equals(dbfPath) && !xmlPath.equals(swtPath))
            inFiles.addAll(sftpGateway.listXmlExporterFiles(xmlPath));

        log.trace("Found files: {}", inFiles);

        // Unlike the local variant, the list is not sorted. It stays in gateway order: dbf, then
        // swt, then xml.
        if (isCleanUp)
            cleanUpLocalFileRepository(inFiles);

        log.trace("Return as new files: {}", inFiles);

        return inFiles;
    }
}
