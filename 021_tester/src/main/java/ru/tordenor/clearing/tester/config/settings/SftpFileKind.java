package ru.tordenor.clearing.tester.config.settings;

/**
 * Directories of one file kind (clearing-tester.sftp.dbf|swt|xml.*): where its importer reads and where its exporter writes.
 */
public class SftpFileKind {

    private Importer importer;

    private Exporter exporter;

    public Importer getImporter() {
        return importer;
    }

    public void setImporter(Importer importer) {
        this.importer = importer;
    }

    public Exporter getExporter() {
        return exporter;
    }

    public void setExporter(Exporter exporter) {
        this.exporter = exporter;
    }
}
