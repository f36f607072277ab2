/*
 * Creates the empty local DBF file that ExportFromHazelcast writes into, naming it through a
 * per-table FilenameTemplate. Before naming, it lists the files in every configured SFTP output
 * directory and passes that list, with the container, to the template. It also stamps the
 * container's registration time. At startup it makes sure the local temp directory exists and
 * records its path in the static outDir.
 */
package ru.tordenor.clearing.dbf.exporter.logic.stages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.integration.sftp.session.SftpFileInfo;
import org.springframework.stereotype.Component;

import ru.tordenor.clearing.dbf.exporter.config.SFTPConfig;
import ru.tordenor.clearing.dbf.exporter.config.settings.ExportDBFServiceSettings;
import ru.tordenor.clearing.dbf.exporter.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.FilenameTemplate;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.StageResult;
import ru.tordenor.clearing.dbf.exporter.logic.data.enums.Table;

@Component
public class PrepareDBFFile extends Stage implements InitializingBean {

    public static final String SECTION = "S";
    private final ExportDBFServiceSettings settings;
    /**
     * Static, so it can be read without a bean reference; it stays null until afterPropertiesSet
     * runs.
     */
    public static String outDir;
    private final SFTPConfig.DbfGateway gateway;

    public PrepareDBFFile(ExportDBFServiceSettings settings,
                          final @Qualifier("dbfGateway") SFTPConfig.DbfGateway gateway) {
        this.settings = settings;
        this.gateway = gateway;
    }

    @Override
    public StageResult process(ResultContainer resultContainer) {
        Objects.requireNonNull(resultContainer.getTableForExport());

        // The same out-pay-val-dir map drives both the remote listing here and the upload
        // directory chosen in ExportFromHazelcast, so a missing or empty map fails early with
        // ERROR.
        if (settings.getStore().getOutPayValDir() == null || settings.getStore().getOutPayValDir().size() == 0) {
            log.error("No SFTP scanning directories, need will be adding settings like " +
                                 "'export-dbf-service.store.out-pay-val-dir.RUB=/RUB' and restart app");
            return StageResult.ERROR;
        }
        List<SftpFileInfo> files = new ArrayList<>();
        log.trace("Get files from SFTP paths: {}", settings.getStore().getOutPayValDir().values());
        // Listings from all directories are merged into one list, so the template sees the remote
        // files of every currency together.
        for (String path : settings.getStore().getOutPayValDir().values()) {
            files.addAll(gateway.listFiles(path));
        }
        log.info("There are {} files on the sFTP server in the search directories.", files.size());

        Table table = resultContainer.getTableForExport();
        // Recorded here so later stages, such as Journal, report when this file was prepared.
        LocalDateTime currentDateTime = LocalDateTime.now();
        resultContainer.setRegistrationDateTime(currentDateTime);
        // The table must have an entry in nameTemplates; the chosen template builds the name from
        // the container and the remote listing.
        File dbfFile = new File(nameTemplates.get(table).getFileName(resultContainer, files));
        try {
            Path dbfFilePath = dbfFile.toPath();
            // Files.createFile throws if the path already exists, so any leftover file of that
            // name is deleted first; the result is always a new empty file.
            Files.deleteIfExists(dbfFilePath);
            Files.createFile(dbfFilePath);
        } catch (Exception e) {
            log.error(String.format("uuid %s. Can't create file %s", resultContainer.getUuid(), dbfFile.getName()), e);
            return StageResult.ERROR;
        }
        // Stored only after the file exists, so ExportFromHazelcast receives a real file.
        resultContainer.setFileForExport(dbfFile);
        log.info("uuid {}. Rows from {} with generationId {} will be export to temp file \"{}\"",
                resultContainer.getUuid(), resultContainer.getTableForExport().getFilePrefix(),
                resultContainer.getGroupId(), dbfFile);

        return StageResult.OK;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A path that exists as a regular file is rejected with IOException; a missing path is
        // created together with any parent directories.
        String outDirPath = settings.getStore().getLocalTempDir();
        File outDirFile = new File(outDirPath);
        if (outDirFile.exists() && !outDirFile.isDirectory()) {
            throw new IOException("Output directory " + outDirPath + " is file.");
        }
        if (!outDirFile.exists()) {
            Files.createDirectories(outDirFile.toPath());
        }
        outDir = outDirPath;
        log.info("Output directory: {}", outDirFile.getAbsolutePath());
    }

    /**
     * Filled once in the static block; process looks up the naming template here by the
     * container's table.
     */
    private static final Map<Table, FilenameTemplate> nameTemplates = new EnumMap<>(Table.class);

    static {
        nameTemplates.put(Table.S_DF02, FilenameTemplate.df_section_sameName);
        nameTemplates.put(Table.S_DF03, FilenameTemplate.df_section_dateTime_counter);
        nameTemplates.put(Table.S_DF05, FilenameTemplate.df_section_dateTime);
        nameTemplates.put(Table.S_DF07, FilenameTemplate.df_section_sameName);
        nameTemplates.put(Table.S_DF51, FilenameTemplate.df_section_dateTime_counter);
        nameTemplates.put(Table.S_DF53, FilenameTemplate.df_section_sameName);
        nameTemplates.put(Table.S_DF54, FilenameTemplate.df_section_dateTime_counter);
        nameTemplates.put(Table.S_DF56, FilenameTemplate.df_section_dateTime_counter);
    }
}
