/*
 * Loads CSV seed data into the database and refreshes the matching Hazelcast map. run lists the
 * regular files in the FileManager CSV directory, turns each name into a table name and dispatches
 * on it. Only "account" has a handler; every other name is logged and skipped. processAccount
 * parses the file into Account beans with OpenCSV, inserts one row per bean with an id from
 * getMaxId and current timestamps, and then reloads the "account" map.
 */
package ru.tordenor.clearing.tester.models.stages;

import com.hazelcast.core.IMap;
import com.opencsv.bean.CsvToBeanBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import ru.tordenor.clearing.tester.enums.ResultFileTag;
import ru.tordenor.clearing.tester.models.PipelineContext;
import ru.tordenor.clearing.tester.models.Stage;
import ru.tordenor.clearing.tester.models.csv.Account;
import ru.tordenor.clearing.tester.service.FileManager;
import ru.tordenor.clearing.tester.service.ResultFileWriterService;

public class InsertValuesToHazelcast implements Stage {
    private static final Logger log = LoggerFactory.getLogger(InsertValuesToHazelcast.class);


    private final FileManager fileManager;
    private final Map<String, IMap<Long, Object>> mapOfTables;
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private final ResultFileWriterService resultFileWriterService;

    public InsertValuesToHazelcast(FileManager fileManager, Map<String, IMap<Long, Object>> mapOfTables, NamedParameterJdbcTemplate namedParameterJdbcTemplate, ResultFileWriterService resultFileWriterService) {
        this.fileManager = fileManager;
        this.mapOfTables = mapOfTables;
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
        this.resultFileWriterService = resultFileWriterService;
    }

    @Override
    public void run(PipelineContext context) throws InterruptedException, IOException {
        log.info("Start inserting values to Hazelcast from CSV files");

        // The File::isFile filter skips subdirectories; listFiles returns null when the directory
        // cannot be listed, and requireNonNull turns that into a NullPointerException.
        List<File> csvFiles = List.of(Objects.requireNonNull(fileManager.getCsvDir().toFile().listFiles(File::isFile)));

        log.info("Found {} csv files", csvFiles.size());

        for (File csvFile : csvFiles) {
            // The file name without extension is the target table name
            int dotIndex = csvFile.getName().lastIndexOf(".");
            // Only the last dot is cut: "account.csv" gives "account", "account.old.csv" gives
            // "account.old", which falls to the default branch, and a name with no dot is used
            // whole.
            String tableName = dotIndex < 0 ? csvFile.getName() : csvFile.getName().substring(0, dotIndex);

            switch (tableName) {
                case "account" -> processAccount(csvFile);
                default -> log.info("Action for table name {} not found", tableName);
            }
        }
        log.info("Finish inserting values to Hazelcast from CSV files");
    }

    private void processAccount(File csvFile) {
        String sql = "INSERT INTO account (account, account_type, relation_id, currency, status, processing_sign, company_id, id, created_at, updated_at) " +
                "VALUES (:account, :account_type, :relation_id, :currency, :status, :processing_sign, :company_id, :id, :created_at, :updated_at);";
        List<Account> accounts = null;

        // A missing file ends the process with exit code 1; a failure to close the reader is only logged.
        try (FileReader reader = new FileReader(csvFile)) {
            // OpenCSV builds one Account per data row, and the whole file is parsed into a list
            // before any insert runs.
            accounts = new CsvToBeanBuilder<Account>(reader)
                    .withType(Account.class)
                    .build()
                    .parse();
        } catch (FileNotFoundException e) {
            resultFileWriterService.writeToResultFile(ResultFileTag.ERROR, "Couldn't parse file " + csvFile.getAbsolutePath() + ". Location: " + getClass().getSimpleName());
            System.exit(1);
        } catch (IOException e) {
            log.warn("Couldn't close file {}", csvFile.getAbsolutePath(), e);
        }

        for (Account account : accounts) {
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("account", account.getAccount());
            params.addValue("account_type", account.getAccountType());
            params.addValue("relation_id", account.getRelationId());
            params.addValue("currency", account.getCurrency());
            params.addValue("status", account.getStatus());
            params.addValue("processing_sign", account.getProcessingSign());
            params.addValue("company_id", account.getCompanyId());
            // getMaxId runs once per row, so ids follow on from the current maximum: with max 5
            // the first account gets 6 and the next gets 7, and an empty table starts at 1 through
            // COALESCE.
            params.addValue("id", getMaxId("account") + 1L);
            params.addValue("created_at", Timestamp.from(Instant.now()));
            params.addValue("updated_at", Timestamp.from(Instant.now()));

            namedParameterJdbcTemplate.update(sql, params);
        }

        // Reload the Hazelcast map so it picks up the inserted rows
        IMap<Long, Object> accountMap = mapOfTables.get("account");
        // evictAll drops the cached entries from memory only; loadAll(true) then reads all keys
        // again from the map's loader, replacing any values still present.
        accountMap.evictAll();
        accountMap.loadAll(true);
    }

    private Long getMaxId(String tableName) {
        // The table name is concatenated into the SQL text, and COALESCE turns the NULL that MAX
        // gives on an empty table into 0.
        String sql = "SELECT COALESCE(MAX(id), 0) AS id FROM " + tableName + ";";
        return namedParameterJdbcTemplate.getJdbcTemplate().queryForObject(sql, Long.class);
    }
}
