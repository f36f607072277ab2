/*
 * Schedules imports of source-directory files and hands each one to the Processor on the executor
 * thread pool. Each task claims its files in filesCurrentlyInProcess through the synchronized
 * getFiles, so a task that overlaps another skips files the other already holds. The task releases
 * them in cleanFiles once it finishes or fails. Within a task, files of all tables are merged and
 * processed one after another, oldest modification time first.
 */
package ru.tordenor.clearing.swt.importer.services;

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

import ru.tordenor.clearing.swt.importer.logic.Processor;
import ru.tordenor.clearing.swt.importer.logic.data.ResultContainer;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;
import ru.tordenor.platform.utils.collection.Pair;

@Service("swtImporterService")
@EnableScheduling
public class SWTImporterService {

  private final Logger log = LoggerFactory.getLogger(getClass());
  private final FileChecker fileChecker;
  private final ThreadPoolTaskExecutor executorService;
  private final Processor processor;

  /**
   * Paths claimed by running tasks. It is a plain HashSet, so it is read and changed only inside
   * the synchronized getFiles and cleanFiles.
   */
  private final Set<Path> filesCurrentlyInProcess;

  public SWTImporterService(
          @Qualifier("fileChecker") FileChecker messageListener,
          @Qualifier("executor") ThreadPoolTaskExecutor executorService,
          @Qualifier("processor") Processor processor) {
    this.fileChecker = messageListener;
    this.executorService = executorService;
    this.processor = processor;
    this.filesCurrentlyInProcess = new HashSet<>();
  }

  /**
   * Builds one entry per file as table name, a space and the path, for example [T1 /in/a;T1
   * /in/b].
   */
  private static String forLogging(Map<ETable, List<File>> files) {
    return files.entrySet().stream()
            .flatMap(
                    entry -> {
                      List<String> r = new LinkedList<>();
                      for (File file : entry.getValue()) {
                        r.add(entry.getKey().name() + " " + file.toPath());
                      }
                      return r.stream();
                    })
            .collect(Collectors.joining(";", "[", "]"));
  }

  /**
   * Compact form used when debug is off: one table name and file count per entry, for example [T1
   * 2].
   */
  private static String forLoggingSizeOnly(Map<ETable, List<File>> files) {
    return files.entrySet().stream()
            .map(entry -> entry.getKey().name() + " " + entry.getValue().size())
            .collect(Collectors.joining(";", "[", "]"));
  }

  /**
   * The schedule comes from import-swt-service.cron.check-src-dir-cron, and each tick scans
   * all tables.
   */
  @Scheduled(cron = "${import-swt-service.cron.check-src-dir-cron}")
  public void run() {
    run(null);
  }

  /**
   * Returns as soon as the task is queued; the scan and the processing run later on an executor
   * thread.
   */
  public void run(ETable specificTable) {

    if (specificTable == null) {
      log.trace("adding import task");
    } else {
      log.info("adding import task {}", specificTable);
    }

    executorService.execute(
            () -> {
              Map<ETable, List<File>> newFiles = null;
              try {

                log.trace("checking new files... {}", specificTable != null ? specificTable.name() : "");
                newFiles = getFiles(specificTable);
                // size() counts tables, not files. A table whose files were all claimed by another
                // task still counts here and is logged with a count of 0.
                if (newFiles.size() > 0 && log.isDebugEnabled()) {
                  log.debug("following files will be processed {}", forLogging(newFiles));

                } else if (newFiles.size() > 0) {
                  log.info("following files will be processed {}", forLoggingSizeOnly(newFiles));
                } else {
                  log.trace("no files were found");
                }

                List<Pair<File, ETable>> orderByTimeFiles = new ArrayList<>();
                for (Map.Entry<ETable, List<File>> newFilesEntry : newFiles.entrySet()) {
                  ETable currTable = newFilesEntry.getKey();
                  List<File> fileList = newFilesEntry.getValue();
                  for (File swtFile : fileList) {
                    orderByTimeFiles.add(new Pair<>(swtFile, currTable));
                  }
                }

                // FileChecker orders files only within each table, so the merged list is sorted
                // again to process all tables in one time order.
                orderByTimeFiles.sort(Comparator.comparingLong(iF -> iF.getFirst().lastModified()));

                for (Pair<File, ETable> newFilesEntry : orderByTimeFiles) {
                  ETable currTable = newFilesEntry.getSecond();
                  File swtFile = newFilesEntry.getFirst();
                  // Processing within the task is sequential. An exception here skips the
                  // remaining files, and the finally block still releases every claimed path.
                  processor.process(ResultContainer.createNewTask(currTable, swtFile));
                }

              } finally {
                // If getFiles itself throws, newFiles stays null and nothing was claimed, so there
                // is nothing to release.
                if (newFiles != null && newFiles.size() > 0) {
                  cleanFiles(newFiles);
                }
              }
            });
  }

  /**
   * Synchronized on the service so that checking and claiming paths happen as one step; otherwise
   * two tasks could claim the same file.
   */
  private synchronized Map<ETable, List<File>> getFiles(ETable specificTable) {
    Map<ETable, List<File>> newFiles = fileChecker.checkNewFiles(specificTable);
    Map<ETable, List<File>> newFilesFiltered = newFiles
            .entrySet()
            .stream()
            .map(entry ->
                    new AbstractMap.SimpleEntry<>(
                            entry.getKey(),
                            entry
                                    .getValue()
                                    .stream()
                                    .filter(file -> !filesCurrentlyInProcess.contains(file.toPath()))
                                    .collect(Collectors.toList())
                    )
            )
            .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));
    // Claims the returned files before the lock is released.
    newFilesFiltered.forEach((table, files) -> files.forEach(file -> filesCurrentlyInProcess.add(file.toPath())));
    return newFilesFiltered;
  }

  private synchronized void cleanFiles(Map<ETable, List<File>> filesFromTask) {
    // Releases every path the task claimed, including files left unprocessed after an exception,
    // so a later run can pick them up again.
    filesFromTask.forEach((table, files) -> files.forEach(file -> filesCurrentlyInProcess.remove(file.toPath())));
  }
}
