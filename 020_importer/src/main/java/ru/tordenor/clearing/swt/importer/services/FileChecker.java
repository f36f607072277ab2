/*
 * Finds import files in the configured source directory and groups them by the ETable their name
 * maps to. lsSWT filters the directory listing and orders it by modification time. checkNewFiles
 * keeps that order inside each table's list. It drops names with no table and, when a table is
 * given, files of any other table.
 */
package ru.tordenor.clearing.swt.importer.services;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import ru.tordenor.clearing.swt.importer.config.settings.ImportSWTServiceSettings;
import ru.tordenor.clearing.swt.importer.logic.data.enums.ETable;

@Service("fileChecker")
public class FileChecker {

  private final ImportSWTServiceSettings settings;

  public FileChecker(ImportSWTServiceSettings settings) {

    this.settings = settings;
  }

  public Map<ETable, List<File>> checkNewFiles() {
    // A null table means files of every table are returned.
    return checkNewFiles(null);
  }

  public Map<ETable, List<File>> checkNewFiles(ETable specificTable) {
    Map<ETable, List<File>> newFiles = new EnumMap<>(ETable.class);

    String srcDir = settings.getStore().getSrcDir();
    List<File> swtFiles = lsSWT(srcDir);
    // An empty or unreadable directory yields an empty map rather than null.
    if (swtFiles.isEmpty()) {
      return newFiles;
    }
    for (File swtFile : swtFiles) {
      if (swtFile.isDirectory()) {
        continue;
      }
      ETable currTable = ETable.getTableForFilename(swtFile.getName());
      if (currTable == null
          || (specificTable != null && !specificTable.equals(currTable))) {
        continue;
      }

      List<File> currList = newFiles.computeIfAbsent(currTable, list -> new LinkedList<>());

      currList.add(swtFile);
    }

    return newFiles;
  }

  private List<File> lsSWT(String swtDirPath) {
    File swtDir = new File(swtDirPath);

    File[] swtFiles =
        swtDir.listFiles(
            (dir, name) -> {
              // Only names longer than ten characters keep their first nine. For example,
              // "rdc_ks_df1.txt" gives "rdc_ks_df" and passes, while a ten-character name gets an
              // empty prefix and is rejected.
              String offsetName = name.length() > 10 ? name.substring(0, 9) : "";
              String extension;
              int formatPosition = name.lastIndexOf(".");

              // A name with no dot, or one ending in a dot, has a null extension, which the tmp
              // check lets through.
              if (formatPosition != -1 && formatPosition != name.length() - 1) {
                extension = name.substring(formatPosition + 1);
              } else {
                extension = null;
              }

              return offsetName.equalsIgnoreCase("RDC_KS_DF") && !"tmp".equalsIgnoreCase(extension);
            });

    List<File> resultFiles = new LinkedList<>();
    // File.listFiles returns null when the path is not a readable directory; that case is handled
    // like an empty listing.
    if (swtFiles != null && swtFiles.length >= 1) {
      // Oldest first, so callers see files in the order they were last modified.
      Arrays.sort(swtFiles, Comparator.comparingLong(File::lastModified));
      resultFiles.addAll(Arrays.asList(swtFiles));
    }

    return resultFiles;
  }
}
