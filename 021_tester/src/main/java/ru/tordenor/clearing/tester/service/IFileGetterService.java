/*
 * Contract for sending a file to the importer and fetching files processed by export.
 */
package ru.tordenor.clearing.tester.service;

import java.io.File;
import java.util.List;

public interface IFileGetterService {
    void sendFileToImporter(File fileForImport);

    List<File> getProcessedByExportFiles(boolean testModeCode);
}
