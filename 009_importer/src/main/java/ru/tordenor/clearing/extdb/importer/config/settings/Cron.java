/*
 * Holds the loadFromDbCron string bound from the cron section of the extdb-importer properties.
 */
package ru.tordenor.clearing.extdb.importer.config.settings;

public class Cron {
    private String loadFromDbCron;

    public String getLoadFromDbCron() {
        return loadFromDbCron;
    }

    public void setLoadFromDbCron(String loadFromDbCron) {
        this.loadFromDbCron = loadFromDbCron;
    }

}
