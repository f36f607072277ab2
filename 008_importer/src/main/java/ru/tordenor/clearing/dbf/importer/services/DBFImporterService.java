/*
 * Runs import passes over local DBF files, either on a cron schedule or on demand for one table.
 * Each pass first fetches from SFTP on the calling thread, then queues a pool task that lists
 * files per table and claims those not already held by another pass. It hands the claimed files to
 * the processor oldest-first and releases its claim in a finally block. The set of claimed paths
 * is shared by overlapping pool tasks and is only read or changed inside the synchronized getFiles
 * and cleanFiles.
 */
package ru.tordenor.clearing.dbf.importer.services;

import java.io.File;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

import ru.tordenor.clearing.dbf.importer.logic.Processor;
import ru.tordenor.clearing.dbf.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.dbf.importer.logic.data.enums.ETable;
import ru.tordenor.platform.utils.collection.Pair;

@Service("dbfImporterService")
@EnableScheduling
public class DBFImporterService {
    private final Logger log = LoggerFactory.getLogger(getClass());
    private final FileChecker fileChecker;
    private final ThreadPoolTaskExecutor executorService;
    private final Processor processor;

    /**
     * Paths claimed by passes that have not finished yet. A path stays here from getFiles until
     * its own pass reaches cleanFiles, so a file still in the directory at the next scan is
     * skipped rather than imported twice.
     */
    private final Set<Path> filesCurrentlyInProcess;

    public DBFImporterService(@Qualifier("fileChecker") FileChecker messageListener, @Qualifier("executor") ThreadPoolTaskExecutor executorService, @Qualifier("processor") Processor processor) {
        this.fileChecker = messageListener;
        this.executorService = executorService;
        this.processor = processor;
        this.filesCurrentlyInProcess = new HashSet<>();
    }

    /**
     * The cron expression comes from configuration; a scheduled pass applies no table filter.
     */
    @Scheduled(cron = "${import-dbf-service.cron.check-src-dir-cron}")
    public void run() {
        run(null);
    }

    /**
     * A null table means every table that ETable can recognise from a file name; otherwise only
     * that table's files are picked up. The method returns once the pass is handed to the
     * executor, so the import itself runs later on a pool thread.
     */
    public void run(ETable specificTable) {
        if (specificTable == null) {
            log.trace("adding import task");
        } else {
            log.info("adding import task {}", specificTable);
        }
        fileChecker.checkAndLoadSFTP();

        executorService.execute(() -> {
            // Declared outside the try so the finally block can release what this pass claimed; if
            // getFiles throws, it stays null and nothing is released.
            Map<ETable, List<File>> newFiles = null;
            try {
                log.trace("checking new files... {}", specificTable != null ? specificTable.name() : "");

                newFiles = getFiles(specificTable);

                // size() counts tables, not files, and a table can be present with an empty list,
                // so this branch can log, for example, [DF_01 0].
                if (newFiles.size() > 0 && log.isDebugEnabled()) {
                    log.debug("following files will be processed {}", forLogging(newFiles));
                } else if (newFiles.size() > 0) {
                    log.info("following files will be processed {}", forLoggingSizeOnly(newFiles));
                } else {
                    log.trace("no files were found");
                }

                // The per-table map is flattened so files of different tables can be interleaved
                // by time. For example, DF_01 at t=5 and DF_04 at t=3 are processed as DF_04 and
                // then DF_01.
                List<Pair<File, ETable>> orderByTimeFiles = new ArrayList<>();
                for (Map.Entry<ETable, List<File>> newFilesEntry : newFiles.entrySet()) {
                    ETable currTable = newFilesEntry.getKey();
                    List<File> fileList = newFilesEntry.getValue();
                    for (File dbfFile : fileList) {
                        orderByTimeFiles.add(new Pair<>(dbfFile, currTable));
                    }
                }
                // File.lastModified returns 0 for a file that no longer exists, so such a file
                // sorts first.
                orderByTimeFiles.sort(Comparator.comparingLong(iF -> iF.getFirst().lastModified()));

                for (Pair<File, ETable> newFilesEntry : orderByTimeFiles) {
                    ETable currTable = newFilesEntry.getSecond();
                    File dbfFile = newFilesEntry.getFirst();

                    // Files are processed one after another on this pool thread; if process
                    // throws, the rest of this pass is skipped, but the finally block still frees
                    // every path so a later pass can retry them.
                    processor.process(ResultContainer.createNewTask(currTable, dbfFile));
                }
            } finally {
                if (newFiles != null && newFiles.size() > 0) {
                    cleanFiles(newFiles);
                }
            }
        });
    }

    /**
     * Filtering and claiming happen under the same lock as cleanFiles, so two pool threads can
     * never both claim one path. Tables whose files are all claimed elsewhere are kept with an
     * empty list.
     */
    private synchronized Map<ETable, List<File>> getFiles(ETable specificTable) {
        Map<ETable, List<File>> newFiles = fileChecker.checkNewFiles(specificTable);


        Map<ETable, List<File>> newFilesFiltered = newFiles.entrySet().stream()
                .map(entry -> {
                    return new AbstractMap.SimpleEntry<>(entry.getKey(),
                            entry.getValue().stream().filter(file -> !filesCurrentlyInProcess.contains(file.toPath()))
                                    .collect(Collectors.toList()));
                })
                .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));

        newFilesFiltered.forEach((table, files) -> {
            files.forEach(file -> filesCurrentlyInProcess.add(file.toPath()));
        });


        return newFilesFiltered;
    }

    /**
     * Removes only the paths this pass claimed, leaving the claims of concurrent passes in place.
     */
    private synchronized void cleanFiles(Map<ETable, List<File>> filesFromTask) {
        filesFromTask.forEach((table, files) -> {
            files.forEach(file -> filesCurrentlyInProcess.remove(file.toPath()));
        });
    }

    /**
     * Builds one "TABLE path" entry per file, for example [DF_01 /in/a.dbf;DF_04 /in/b.dbf].
     */
    private static String forLogging(Map<ETable, List<File>> files) {
        return files.entrySet().stream()
                .flatMap(entry -> {
                    List<String> r = new LinkedList<>();
                    for (File file : entry.getValue()) {
                        r.add(entry.getKey().name() + " " + file.toPath());
                    }
                    return r.stream();
                })
                .collect(Collectors.joining(";", "[", "]"));
    }

    /**
     * Builds per-table counts only, for example [DF_01 2;DF_04 1].
     */
    private static String forLoggingSizeOnly(Map<ETable, List<File>> files) {
        return files.entrySet().stream()
                .map(entry -> entry.getKey().name() + " " + entry.getValue().size())
                .collect(Collectors.joining(";", "[", "]"));
    }
}
