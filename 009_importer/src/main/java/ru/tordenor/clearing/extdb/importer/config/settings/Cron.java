package ru.tordenor.clearing.extdb.importer.config.settings;

/**
 * Bound from the extdb-importer.cron group of the properties file.
 */
public class Cron {
    private String checkSrcDirCron;

    public String getCheckSrcDirCron() {
        return checkSrcDirCron;
    }

    public void setCheckSrcDirCron(String checkSrcDirCron) {
        this.checkSrcDirCron = checkSrcDirCron;
    }

}
