package ru.tordenor.clearing.converter.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import ru.tordenor.clearing.converter.configuration.settings.ApplicationSettings;

/**
 * Directory layout under the configured root: loaded for uploads, and processed with dbf, swt and
 * xml subdirectories for outputs.
 */
@Service
public class FileManager {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private final static String UPLOAD_DIR_PATH = "loaded";
    private final static String PROCESSED_DIR_PATH = "processed";
    private static final String SWT_DIR = "swt";
    private static final String DBF_DIR = "dbf";
    private static final String XML_DIR = "xml";

    private final File rootDir;
    private final File uploadDir;
    private final File processedDir;
    private final File processedSwtDir;
    private final File processedDbfDir;
    private final File processedXmlDir;


    /**
     * Only builds the paths; no directory is created until a store or create method runs.
     */
    @Autowired
    public FileManager(ApplicationSettings settings) {
        this.rootDir = new File(settings.getStore().getRootDir());
        uploadDir = rootDir.toPath().resolve(UPLOAD_DIR_PATH).toFile();
        processedDir = rootDir.toPath().resolve(PROCESSED_DIR_PATH).toFile();
        processedDbfDir = processedDir.toPath().resolve(DBF_DIR).toFile();
        processedSwtDir = processedDir.toPath().resolve(SWT_DIR).toFile();
        processedXmlDir = processedDir.toPath().resolve(XML_DIR).toFile();
    }

    /**
     * Store file with original name on server. File goes to /loaded directory.
     * If file with same name already exists, then it will be replaced.
     *
     * @param file file to save
     * @return saved file
     * @throws IOException Files.copy() denied to copy file to loaded dir
     */
    public File storeIncomeFile(MultipartFile file) throws IOException {

        // mkdir creates only the last level and its result is ignored, so the root directory must
        // already exist.
        if (!uploadDir.exists()) uploadDir.mkdir();
        String fileName = file.getOriginalFilename();
        // keep only the last name element so the file cannot leave the upload directory
        Path filePath = uploadDir.toPath().resolve(Path.of(Objects.requireNonNull(fileName)).getFileName());

        try (InputStream in = file.getInputStream()) {
            Files.copy(in, filePath, StandardCopyOption.REPLACE_EXISTING);
        }
        return filePath.toFile();
    }

    /**
     * Store file in /processed directory.
     * If file with same name already exists, then it will be replaced.
     *
     * @param file file to save
     * @return saved file
     * @throws IOException Files.copy() denied to copy file to processed dir
     */
    public File storeProcessedFile(File file) throws IOException {

        if (!processedDir.exists()) processedDir.mkdir();
        String fileName = file.getName();
        Path filePath = processedDir.toPath().resolve(fileName);

        Files.copy(file.toPath(), filePath, StandardCopyOption.REPLACE_EXISTING);
        return filePath.toFile();
    }

    public File createNewSwtFile(String filename) {

        // The parent must be created before its subdirectory, because mkdir does not create
        // missing parents.
        if (!processedDir.exists()) processedDir.mkdir();
        if (!processedSwtDir.exists()) processedSwtDir.mkdir();
        // Returns a path only; unlike the dbf and xml variants, no file is created on disk.
        return processedSwtDir.toPath().resolve(filename).toFile();
    }

    public File createNewDbfFile(String filename) {

        if (!processedDir.exists()) processedDir.mkdir();
        if (!processedDbfDir.exists()) processedDbfDir.mkdir();
        File file = processedDbfDir.toPath().resolve(filename).toFile();
        try {
            // When the file already exists, createNewFile returns false, and the existing file is
            // returned unchanged.
            file.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    public File createNewXmlFile(String filename) {

        if (!processedDir.exists()) processedDir.mkdir();
        if (!processedXmlDir.exists()) processedXmlDir.mkdir();
        File file = processedXmlDir.toPath().resolve(filename).toFile();
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * Create new file in the same directory as a specified one.
     *
     * @param fileToConversion specified file
     * @return created file
     */
    public File createNewFileInSameDirectory(File fileToConversion, String newFilename) {
        File file = fileToConversion.getParentFile().toPath().resolve(newFilename).toFile();
        try {
            if (!file.createNewFile()) {//File was not successfully created
                log.error("Could not create new file {}, file already exists!", file.getAbsolutePath());
                System.exit(1);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /**
     * Only resolves the path; nothing is created on disk.
     */
    public File createNewEmptyFile(Path directory, String filename) {
        return directory.resolve(filename).toFile();
    }
}
