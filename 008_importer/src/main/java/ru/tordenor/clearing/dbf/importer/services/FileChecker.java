/*
 * Finds local DBF files to import and lists the configured SFTP directories. checkNewFiles walks
 * the configured source directory, keeps .dbf files in lastModified order and groups them by the
 * table that ETable derives from each file name. checkAndLoadSFTP asks the gateway to list each
 * remote directory from settings and uses the result only to count and log entries.
 */
package ru.tordenor.clearing.dbf.importer.services;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.dbf.importer.config.SFTPConfig;
import ru.tordenor.clearing.dbf.importer.config.settings.ImportDBFServiceSettings;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.platform.utils.log.ExceptionUtils;

@Service("fileChecker")
public class FileChecker {
    private final ImportDBFServiceSettings settings;
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final SFTPConfig.DbfGateway gateway;

    public FileChecker(@Qualifier("dbfGateway") SFTPConfig.DbfGateway gateway, ImportDBFServiceSettings settings) {
        this.gateway = gateway;
        this.settings = settings;
    }

    /**
     * Files whose names map to no table are dropped. The EnumMap iterates tables in enum
     * declaration order, and each list keeps the oldest-first order from lsDBF. An empty or
     * unreadable directory gives an empty map.
     */
    public Map<ETable, List<File>> checkNewFiles(ETable specificTable) {
        Map<ETable, List<File>> newFiles = new EnumMap<>(ETable.class);

        String srcDir = settings.getStore().getSrcDir();

        List<File> dbfFiles = lsDBF(srcDir);
        if (dbfFiles.isEmpty()) {
            return newFiles;
        }

        for (File dbfFile : dbfFiles) {
            if(dbfFile.isDirectory()) continue;
            
            ETable currTable = ETable.getTableForFilename(dbfFile.getName());

            if (currTable == null) {
                continue;
            }

            // A null filter accepts every recognised table.
            if (specificTable == null || specificTable.equals(currTable)) {

                List<File> currList = newFiles.computeIfAbsent(currTable, (list) -> new LinkedList<>());
                currList.add(dbfFile);
            }
        }

        return newFiles;

    }

    /**
     * Walks subdirectories as well. An IOException is logged and yields an empty list, so the pass
     * finds no files instead of failing.
     */
    private List<File> lsDBF(String dbfDirPath) {
        List<File> resultFiles = new LinkedList<>();
        try (Stream<Path> stream = Files.walk(Paths.get(dbfDirPath))) {
            // Lower-casing with Locale.ROOT makes the suffix check independent of the default
            // locale, so both A.DBF and a.dbf match.
            resultFiles = stream
                    .filter(file -> !Files.isDirectory(file))
                    .map(Path::toFile)
                    .filter(file -> file.getName().toLowerCase(Locale.ROOT).endsWith(".dbf"))
                    .sorted(Comparator.comparingLong(File::lastModified))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            log.error("Error reading 'service.store.src-dir' : {}", ExceptionUtils.getStackTrace(e));
        }

        return resultFiles;
    }

    /**
     * With no remote directories configured, this logs an error and returns without calling the
     * gateway.
     */
    public void checkAndLoadSFTP() {

        if (settings.getStore().getSftpIn().getSftpSrcPayValDir() == null
                || settings.getStore().getSftpIn().getSftpSrcPayValDir().size() == 0) {
            log.error("No SFTP scanning directories, need will be adding setting like 'import-dbf-service.store.sftp-in.sftp-src-pay-val-dir.VAL=/VAL' and restart app");
            return;
        }

        List<File> files = new ArrayList<>();

        log.trace("Load from SFTP paths: {}", settings.getStore().getSftpIn().getSftpSrcPayValDir().values());

        for (String path : settings.getStore().getSftpIn().getSftpSrcPayValDir().values()) {

            // Adds a trailing slash when it is missing, so /VAL is listed as /VAL/.
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            files.addAll(gateway.listFiles(path));
        }

        if (files.size() > 0) {

            log.info("Loaded from SFTP files count={}", files.size());
        }

    }
}
