/*
 * Lays out the tester's working tree under a configured root directory and performs the file
 * operations the services need: listing, creating step directories, copying outputs and creating
 * new files. The input, output, results and expected directories sit under the root, and the all
 * and converted directories sit under output. The two CSV directories sit under the session type
 * directory, which is the first subdirectory of input. Construction also creates a new timestamped
 * result file, so each instance writes to its own file. Names pass through normalize, which
 * changes them only on Windows.
 */
package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;

public class FileManager {

    private static final Logger log = LoggerFactory.getLogger(FileManager.class);

    private static final String INPUT_DIR = "input";
    private static final String OUTPUT_DIR = "output";
    private static final String OUTPUT_ALL_DIR = "all";
    private static final String CONVERTED_DIR = "converted";

    private static final String EXPECTED_DIR = "expected";
    private static final String RESULT_DIR = "results";
    private static final String STEP_PREFIX = "STEP-";
    private static final String RESULT_PREFIX = "RESULT-";

    private static final String CSV_DIR = "CSV";
    private static final String DATABASE_STATE_CSV_DIR = "DATABASE-CSV";
    /**
     * Same name as DATABASE_STATE_CSV_DIR but resolved under output, and getAllSubDir skips it
     * there as well.
     */
    private static final String DATABASE_STATE_OUTPUT_CSV_DIR = "DATABASE-CSV";

    private final Path rootDir;
    private final Path inputDir;
    private final Path outputDir;
    private final Path outputAllDir;
    private final Path convertedDir;
    private final Path resultDir;
    private final Path expectedDir;

    private final Path csvDir;
    private final Path databaseStateCsvDir;

    private final Path databaseStateOutputCsvDir;

    private final File resultFile;

    public FileManager(ApplicationSettings settings) {
        this.rootDir = Path.of(settings.getStore().getRootDir());
        this.inputDir = rootDir.resolve(INPUT_DIR);
        this.outputDir = rootDir.resolve(OUTPUT_DIR);
        this.outputAllDir = outputDir.resolve(OUTPUT_ALL_DIR);
        this.convertedDir = outputDir.resolve(CONVERTED_DIR);
        this.resultDir = rootDir.resolve(RESULT_DIR);
        this.expectedDir = rootDir.resolve(EXPECTED_DIR);
        // getSessionType needs input to exist and to hold at least one subdirectory; otherwise
        // construction fails with an exception.
        this.csvDir = getSessionType().toPath().resolve(CSV_DIR);
        this.databaseStateCsvDir = getSessionType().toPath().resolve(DATABASE_STATE_CSV_DIR);
        this.databaseStateOutputCsvDir = outputDir.resolve(DATABASE_STATE_OUTPUT_CSV_DIR);
        // Runs last in the constructor yet can rely on isWin, because field initializers run
        // before the constructor body.
        this.resultFile = createFileForResults();
    }


    public File getSessionType() {
        // File.listFiles guarantees no order, so when there are several session directories the
        // one picked depends on the file system; a missing input directory gives null and a
        // NullPointerException.
        return Objects.requireNonNull(inputDir.toFile().listFiles(File::isDirectory))[0];
    }

    public List<File> getAllInputDir() {
        Path sessionTypeDirectory = getSessionType().toPath();
        return getAllSubDir(sessionTypeDirectory);
    }

    public List<File> getAllOutputDir() {
        return getAllSubDir(outputDir);
    }

    public List<File> getAllOutputAllDir() {
        return getAllFiles(outputAllDir);
    }

    /**
     * Collects only the direct non-directory entries, sorted newest lastModified first; a missing
     * or non-directory path yields an empty list.
     */
    public List<File> getAllFiles(Path directoryPath) {
        List<File> allFiles = new ArrayList<>();
        File directory = directoryPath.toFile();

        if (directory.exists() && directory.isDirectory()) {
            for (File file : Objects.requireNonNull(directory.listFiles())) {
                if (!file.isDirectory()) {
                    allFiles.add(file);
                }
            }
        }
        return allFiles.stream()
                .sorted(Comparator.comparingLong(File::lastModified).reversed())
                .toList();
    }

    public List<File> getAllSubDir(Path directoryPath) {
        List<File> allDirectories = new ArrayList<>();
        File directory = directoryPath.toFile();
        if (directory.exists() && directory.isDirectory()) {
            for (File subDir : Objects.requireNonNull(directory.listFiles())) {
                // CSV and DATABASE-CSV are skipped so that they never count as session or step
                // directories.
                if (subDir.isDirectory() && (!subDir.getName().equals(CSV_DIR)) && (!subDir.getName().equals(DATABASE_STATE_CSV_DIR))) {
                    allDirectories.add(subDir);
                }
            }
        }
        // Sorting compares path text, so STEP-10 comes before STEP-2.
        return allDirectories.stream().sorted().toList();
    }

    public File makeNewOutputDirectory() throws IOException {
        // Every subdirectory of output except the skipped CSV ones is counted; for example, output
        // holding all, converted and STEP-1 gives 3, so the new name is STEP-4.
        int nextDirectoryNumber = getNextOutputDirectoryNumber();
        String newDirectoryName = normalize(STEP_PREFIX + nextDirectoryNumber);
        Path newDirectoryPath = outputDir.resolve(newDirectoryName);
        Files.createDirectories(newDirectoryPath);
        return newDirectoryPath.toFile();
    }

    /**
     * A null or missing target is replaced by a new step directory. The file is copied first into
     * output/all, overwriting any file of the same name, and then into the target; the copy in the
     * target is returned.
     */
    public File saveOutputFileToDir(File directoryToSave, File fileForSaving) throws IOException {
        if (directoryToSave == null || !directoryToSave.exists()) {
            directoryToSave = makeNewOutputDirectory();
        }

        if (!Files.exists(outputAllDir)) {
            log.info("Creating output all directory {}", outputAllDir.toFile().getAbsolutePath());
            Files.createDirectories(outputAllDir);
        }

        Files.copy(fileForSaving.toPath(), new File(outputAllDir.toFile(), fileForSaving.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);

        log.info("Copying file {} to {}", fileForSaving.toPath(), new File(outputAllDir.toFile(), fileForSaving.getName()).toPath());

        File newFile = new File(directoryToSave, fileForSaving.getName());
        return Files.copy(fileForSaving.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
    }

    public File makeNewFileInDirectory(File directory, String filename) throws IOException {
        if (!directory.exists() || !directory.isDirectory()) {
            // mkdir creates only the last level, so with a missing parent the directory stays
            // absent and createFile below throws.
            directory.mkdir();
        }

        Path filePath = directory.toPath().resolve(normalize(filename));
        Path basePath = directory.toPath().toAbsolutePath().normalize();
        Path targetPath = filePath.toAbsolutePath().normalize();
        // Rejects names such as ../x or . that resolve outside the directory or to the directory
        // itself.
        if (!targetPath.startsWith(basePath) || targetPath.equals(basePath)) {
            throw new IOException("File name does not resolve inside directory " + directory + ": " + filename);
        }
        // Throws if the file already exists, so each name can be created only once per directory.
        Files.createFile(filePath);
        return filePath.toFile();
    }

    private int getNextOutputDirectoryNumber() {
        List<File> existingDirectories = getAllOutputDir();
        return existingDirectories.size() + 1;
    }

    public Path getInputDir() {
        return inputDir;
    }

    public Path getOutputDir() {
        return outputDir;
    }

    public Path getConvertedDir() {
        return convertedDir;
    }

    public Path getCsvDir() {
        // Returns null when the session directory has no CSV subdirectory, so callers must check
        // for it.
        return Files.exists(csvDir) ? csvDir : null;
    }

    public Path getDatabaseStateCsvDir() {
        return databaseStateCsvDir;
    }

    public Path getDatabaseStateOutputCsvDir() {
        // Created on first request; an I/O failure is rethrown as an unchecked exception.
        if (!Files.exists(databaseStateOutputCsvDir)) {
            try {
                Files.createDirectories(databaseStateOutputCsvDir);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return databaseStateOutputCsvDir;
    }

    private File createFileForResults() {
        Path resultFilePath;
        try {
            if (!Files.exists(resultDir)) {
                Files.createDirectories(resultDir);
                log.info("Creating result dir {}", resultDir.toFile().getAbsolutePath());
            }
            // On Windows the colons in the time part of the timestamp become underscores.
            resultFilePath = resultDir.resolve(normalize(RESULT_PREFIX + LocalDateTime.now() + ".txt"));
            Files.createFile(resultFilePath);
            log.info("Creating result file {}", resultFilePath.toFile().getAbsolutePath());
        } catch (IOException e) {
            log.error("Failed to create result file: {} -> {}", e.getClass().getSimpleName(), e.getMessage());
            System.exit(1);
            return null;
        }
        return resultFilePath.toFile();
    }

    public File getResultFile() {
        return resultFile;
    }

    public List<File> getAllExpectedDir() {
        return getAllFiles(expectedDir);
    }

    /**
     * Read during construction through createFileForResults, and already set because field
     * initializers run first.
     */
    private final boolean isWin = SystemUtils.IS_OS_WINDOWS;

    // Windows does not allow ':' in file names
    private String normalize(String path) {
        if (!isWin) {
            return path;
        }
        return path.replace(":", "_");
    }
}
