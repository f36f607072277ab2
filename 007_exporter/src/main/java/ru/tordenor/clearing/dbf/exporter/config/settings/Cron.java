/*
 * Holds one cron expression string, stored as given; nothing here parses or checks it.
 */
package ru.tordenor.clearing.dbf.exporter.config.settings;

public class Cron {
    private String checkSrcDirCron;

    public String getCheckSrcDirCron() {
        return checkSrcDirCron;
    }

    public void setCheckSrcDirCron(String checkSrcDirCron) {
        this.checkSrcDirCron = checkSrcDirCron;
    }
}
