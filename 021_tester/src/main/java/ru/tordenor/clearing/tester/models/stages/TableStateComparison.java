/*
 * Checks that database tables hold the rows given in the expected-state CSV files. For each file
 * in the database-state CSV directory whose base name is a supported table (only "registry"), the
 * table is exported with psql \copy into a timestamped CSV in the output directory. Both CSVs are
 * then parsed with OpenCSV into sorted lists and compared for emptiness, size and equal contents,
 * counting duplicates. The export path is cached in processedTables, so each table is exported at
 * most once per instance. A missing directory, no files, or no psql only skips the stage; any
 * other failure writes an ERROR entry and exits with status 1.
 */
package ru.tordenor.clearing.tester.models.stages;

import com.opencsv.bean.CsvToBeanBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.tester.config.settings.ApplicationSettings;
import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.models.csv.CsvParsed;
import ru.tordenor.clearing.tester.models.csv.Registry;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

public class TableStateComparison implements Stage {

    private static final Logger log = LoggerFactory.getLogger(TableStateComparison.class);
    /**
     * Names are lower-case because run lower-cases file names before the lookup. Supporting a new
     * table also needs a matching case in both the exportTable and compareCsvFiles switches.
     */
    private static final List<String> SUPPORTED_TABLES = List.of("registry");

    private final FileManager fileManager;
    private final ResultFileWriterService resultFileWriterService;
    private final ApplicationSettings applicationSettings;
    /**
     * Read once from the os.name property. It decides which command checkPsqlIsInstalled runs.
     */
    private final boolean isWindows;
    /**
     * Lives as long as the instance. If run is called again, a table already exported reuses the
     * first export file instead of querying the database again.
     */
    private final Map<String, Path> processedTables;

    public TableStateComparison(FileManager fileManager,
                                ResultFileWriterService resultFileWriterService,
                                ApplicationSettings applicationSettings) {
        this.isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        this.processedTables = new HashMap<>();
        this.fileManager = fileManager;
        this.resultFileWriterService = resultFileWriterService;
        this.applicationSettings = applicationSettings;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException, IOException {
        if (!fileManager.getDatabaseStateCsvDir().toFile().exists()) {
            log.warn("Database state csv dir does not exist. Skipping TableStateComparison stage.");
            return;
        }
        File[] foundFiles = fileManager.getDatabaseStateCsvDir().toFile().listFiles(File::isFile);
        if (foundFiles == null || foundFiles.length == 0) {
            log.warn("Database state csv dir does not have any files. Skipping TableStateComparison stage.");
            return;
        }
        log.debug("Comparing database state with provided csv files...");
        // A missing psql only logs an error and returns. Unlike the other failures, it writes no
        // result-file entry and does not exit.
        if (!checkPsqlIsInstalled()) {
            log.error("PSQL is not installed!");
            return;
        }
        List<File> csvFiles = List.of(foundFiles);
        log.info("Found {} database state csv files", csvFiles.size());
        for (File csvFile : csvFiles) {
            // The table name is the file name before its last dot, lower-cased, so "Registry.csv"
            // becomes "registry". A name without a dot gives an empty name and is skipped.
            int dotIndex = csvFile.getName().lastIndexOf(".");
            String tableName = dotIndex < 0 ? "" : csvFile.getName().substring(0, dotIndex).toLowerCase();
            if (SUPPORTED_TABLES.contains(tableName)) {
                exportTable(tableName, context.getSessionId());
                // The map lookup here is always non-null, because exportTable either stores the
                // path or ends the process.
                compareCsvFiles(csvFile, processedTables.get(tableName).toFile(), tableName);
            } else {
                log.info("Skipping csv file {}, this table is not supported", csvFile);
            }
        }
        log.info("Table states comparison finished.");
    }

    private void exportTable(String tableName, String sessionId) {
        log.info("Exporting table {}", tableName);
        if (!processedTables.containsKey(tableName)) {
            // The suffix is the current epoch milliseconds, for example
            // "out-registry-1700000000000.csv", so repeated exports within a run do not overwrite
            // each other.
            String resultFilename = String.format("out-%s-%s.csv", tableName,
                    LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            Path resultFile = fileManager.getDatabaseStateOutputCsvDir().resolve(resultFilename).toAbsolutePath();
            // Stays empty only for a table without a case below. run passes only names from
            // SUPPORTED_TABLES.
            String sql = "";
            switch (tableName) {
                case "registry":
                    sql = "SELECT registry_designation, registry_unit, account, security_symbol, balance " +
                            "FROM registry WHERE registry_designation='A' AND registry_unit='T'";
                    break;
            }

            // Host, port and login come from the database settings. Because \copy runs on the psql
            // client side, the CSV is written on this machine at resultFile. Single quotes in the
            // path are doubled for the SQL literal, so a folder named it's becomes it''s.
            String[] psqlCommand = {"psql", "-h", applicationSettings.getDatabase().getDatabaseHost(),
                    "-p", applicationSettings.getDatabase().getDatabasePort(),
                    "-U", applicationSettings.getDatabase().getLogin(),
                    "-c", String.format("\\copy (%s) to '%s' with csv header", sql,
                    resultFile.toString().replace("'", "''"))};

            try {
                // Runs as an argument array with no shell. waitFor blocks until psql exits, and
                // only exit code 0 records the export.
                Process process = Runtime.getRuntime().exec(psqlCommand);
                if (process.waitFor() == 0) {
                    log.info("Table export finished successfully");
                    processedTables.put(tableName, resultFile);
                } else {
                    resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Export of table " + tableName +
                            " failed, psql exited with a non-zero code. Location: " + this.getClass().getSimpleName());
                    System.exit(1);
                }
            } catch (IOException | InterruptedException e) {
                resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't execute \"" +
                        Arrays.toString(psqlCommand) + "\". Location: " + this.getClass().getSimpleName());
                System.exit(1);
            }
        }
    }

    /**
     * Both lists are sorted using CsvParsed's natural ordering, so each reported difference lists
     * its entries in that order. Checks run in a fixed sequence: the given file is empty, the
     * export is empty, the sizes differ, then the contents differ. The first failing check ends
     * the process.
     */
    private void compareCsvFiles(File originalCsvFile, File exportedCsvFile, String tableName) {
        List<CsvParsed> originalEntries = null;
        List<CsvParsed> exportedEntries = null;
        switch (tableName) {
            case "registry":
                originalEntries = new ArrayList<>(csvFileToList(Registry.class, originalCsvFile)
                        .stream().sorted().toList());
                exportedEntries = new ArrayList<>(csvFileToList(Registry.class, exportedCsvFile)
                        .stream().sorted().toList());
                break;
        }
        if (originalEntries == null || originalEntries.isEmpty()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Given CSV file is empty "
                    + originalCsvFile.getAbsolutePath());
            System.exit(1);
        } else if (exportedEntries == null || exportedEntries.isEmpty()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Exported CSV file is empty " +
                    "(most likely table in database is empty) " + exportedCsvFile.getAbsolutePath());
            System.exit(1);
        } else if (originalEntries.size() != exportedEntries.size()) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Sizes of given and exported CSV files is not equal! Given: " +
                    originalEntries.size() + ", exported: " + exportedEntries.size());
            System.exit(1);
        }
        // Each entry removes one equal copy, so repeat counts are compared too.
        List<CsvParsed> originalDiff = new ArrayList<>(originalEntries);
        // Worked example: given [a, a, b] and exported [a, b, b], removing a, b, b from the given
        // list leaves [a]. That entry is reported below, so lists of equal size but with different
        // repeat counts still fail.
        exportedEntries.forEach(originalDiff::remove);
        List<CsvParsed> exportedDiff = new ArrayList<>(exportedEntries);
        originalEntries.forEach(exportedDiff::remove);
        // If both differences are non-empty, only the given-side difference is reported before
        // exiting.
        if (!originalDiff.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            originalDiff.forEach(entry -> sb.append(entry.toString()).append(" "));
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Not all original entries" +
                    " was found in exported, not found = " + sb);
            System.exit(1);
        } else if (!exportedDiff.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            exportedDiff.forEach(entry -> sb.append(entry.toString()).append(" "));
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Not all exported entries" +
                    " was found in original, not found = " + sb);
            System.exit(1);
        }
        log.info("Table {} comparison finished successfully.", tableName);
    }

    /**
     * Windows runs "psql --version" through cmd.exe, and other systems run "which psql". In both
     * cases exit code 0 counts as installed.
     */
    private boolean checkPsqlIsInstalled() {
        try {
            Process process;
            if (isWindows) {
                process = Runtime.getRuntime().exec("cmd.exe /c psql --version");
            } else {
                process = Runtime.getRuntime().exec(new String[]{"which", "psql"});
            }
            return process.waitFor() == 0;
        } catch (InterruptedException | IOException e) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't execute " +
                    "\"command -v psql\". Location: " + this.getClass().getSimpleName());
            System.exit(1);
            // Never reached, because System.exit does not return.
            return false;
        }
    }

    /**
     * Only an I/O failure, such as a missing file, is caught here. It writes an ERROR entry and
     * exits with status 1.
     */
    private <T extends CsvParsed> List<CsvParsed> csvFileToList(Class<T> clazz, File fileName) {
        final List<CsvParsed> list;
        try (FileReader reader = new FileReader(fileName)) {
            // OpenCSV maps the header row to the bean fields of clazz and builds one object per
            // data row.
            list = new CsvToBeanBuilder(reader)
                    .withType(clazz)
                    .build()
                    .parse();
            return list;
        } catch (IOException e) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't parse file " +
                    fileName.getAbsolutePath() + ". Location: " + this.getClass().getSimpleName());
            System.exit(1);
            return List.of();
        }
    }
}
