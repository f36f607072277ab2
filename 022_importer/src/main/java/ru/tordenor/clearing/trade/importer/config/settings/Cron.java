/*
 * Holds one cron expression string, bound from the cron section of ImportTradeServiceSettings.
 */
package ru.tordenor.clearing.trade.importer.config.settings;

public class Cron {

    private String checkSrcDirCron;

    public String getCheckSrcDirCron() {
        return checkSrcDirCron;
    }

    public void setCheckSrcDirCron(String checkSrcDirCron) {
        this.checkSrcDirCron = checkSrcDirCron;
    }
}
