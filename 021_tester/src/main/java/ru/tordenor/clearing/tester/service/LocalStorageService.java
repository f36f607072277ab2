package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.FileType;
import ru.tordenor.clearing.tester.enums.ResultFileTag;

/**
 * <p>Отвечает за получение и обработку файлов из локального хранилища</p>
 * <p>Используется только в профиле dev</p>
 */
@Profile("dev")
@Service("localStorageService")
public class LocalStorageService implements IFileGetterService {

    /**
     * Logger for this class; messages for the test result go to the result file instead.
     */
    private static final Logger log = LoggerFactory.getLogger(LocalStorageService.class);
    private final EnumMap<FileType, Pattern> filePatterns;
    private final ApplicationSettings settings;
    private final ResultFileWriterService resultFileWriterService;

    @Autowired
    public LocalStorageService(
            @Qualifier("filePatterns") EnumMap<FileType, Pattern> filePatterns,
            ApplicationSettings settings,
            ResultFileWriterService resultFileWriterService) {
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
        // A null or missing file ends the whole process with code 1, so the code below never sees
        // a null file.
        if (file == null || !file.exists()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Could not load null or empty file! Location: " + this.getClass().getSimpleName());
            System.exit(1);
        }

        log.info("Choosing importer...");
        try {
            // Patterns are tried in the order DBF, SWT, XML and find() matches anywhere in the
            // name, so a name matching several patterns goes to the first. A missing pattern entry
            // gives a NullPointerException, which the catch below turns into exit code 1.
            if (filePatterns.get(FileType.DBF).matcher(file.getName()).find()) {
                log.info("Choose dbf importer... File: {}", file);
                // REPLACE_EXISTING overwrites a file of the same name already in the importer's
                // input directory instead of failing.
                Files.copy(file.toPath(),
                        new File(settings.getSftp().getDbf().getImporter().getInDir(), file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
            } else if (filePatterns.get(FileType.SWT).matcher(file.getName()).find()) {
                log.info("Choose swt importer... File: {}", file);
                Files.copy(file.toPath(),
                        new File(settings.getSftp().getSwt().getImporter().getInDir(), file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
            } else if (filePatterns.get(FileType.XML).matcher(file.getName()).find()) {
                log.info("Choose xml importer... File: {}", file);
                Files.copy(file.toPath(),
                        new File(settings.getSftp().getXml().getImporter().getInDir(), file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                );
            } else {
                // No pattern matched. System.exit is not an exception, so the catch below does not
                // handle this branch.
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Importer not found, check file's extension.");
                System.exit(1);
            }
        } catch (Exception e) {
            // Any failure ends the process with code 1, including a copy IOException or a missing
            // settings branch.
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR,
                    MessageFormat.format("Can not send file to importer! {0} -> {1}", e.getClass().getSimpleName(), e.getMessage()));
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
     * @param isCleanUp True - при обращении в локальное хранилище дополнительно происходит инициалищация {@link #cleanUpLocalFileRepository(List)}
     * @return List<File>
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
     * Убирает из списка уже полученные ранее файлы и запоминает новые. Используется в {@link #getAllFiles(String, String, String, boolean)}
     * @param inFiles - полученные выгруженные файлы при обращении за ними.
     */
    private void cleanUpLocalFileRepository(List<File> inFiles) {
        // Remove first, then remember. If the first call sees {a, b} it returns a and b; a later
        // call that sees {a, b, c} returns only c.
        inFiles.removeAll(receivedFiles);
        receivedFiles.addAll(inFiles);
    }

    /**
     * <p>
     *     Последовательно обходит все три выгрузки и вызывает {@link #getAllFilesInFolder(File, List)},
     *     затем если переменная isClean = true, то вызывается {@link #cleanUpLocalFileRepository(List)}
     * </p>
     * @param dbfPath - путь к выгрузке dbf
     * @param swtPath - путь к выгрузке swt
     * @param xmlPath - путь к выгрузке xml
     * @param isCleanUp - если true, то инициализируется {@link #cleanUpLocalFileRepository(List)}
     * @return - новые полученные файлы
     */
    private List<File> getAllFiles(String dbfPath, String swtPath, String xmlPath, boolean isCleanUp) {
        List<File> inFiles = new ArrayList<>();

        // Each directory is scanned even if two settings point to the same one, so a shared
        // directory yields every file twice.
        getAllFilesInFolder(new File(dbfPath), inFiles);
        getAllFilesInFolder(new File(swtPath), inFiles);
        getAllFilesInFolder(new File(xmlPath), inFiles);

        log.trace("Found files: {}", inFiles);
        if (isCleanUp)
            cleanUpLocalFileRepository(inFiles);

        // Newest first. This runs after the clean-up because toList() gives an unmodifiable list,
        // which removeAll would reject. Files whose lastModified is 0 end up last.
        inFiles = inFiles.stream().sorted(Comparator.comparingLong(File::lastModified).reversed()).toList();
        log.trace("Return as new files: {}", inFiles);

        return inFiles;
    }

    /**
     * Переливает в List все файлы из переданной папки, если папка пустая или не существует выводит <b>WARN</b>
     * @param dir - папка для сканирования
     * @param store - место хранения добавленных файлов
     */
    private void getAllFilesInFolder(File dir, List<File> store) {
        log.trace("Scan files in {}", dir);
        // listFiles returns null for a missing path, a non-directory or an I/O error, which is
        // treated as empty. Only regular files directly in dir are taken, with no recursion.
        List<File> foundFiles = Arrays.asList(Optional.ofNullable(dir.listFiles(File::isFile)).orElse(new File[0]));
        if (foundFiles.isEmpty())
            log.warn("Directory empty or not exist = {}", dir);
        else
            store.addAll(foundFiles);
    }

}
