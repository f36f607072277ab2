/*
 * Holds a single string setting, bound from import-swt-service.cron.check-src-dir-cron through the
 * nested cron property of ImportSWTServiceSettings.
 */
package ru.tordenor.clearing.swt.importer.config.settings;

public class Cron {
	private String checkSrcDirCron;

	public String getCheckSrcDirCron() {
		return checkSrcDirCron;
	}

	public void setCheckSrcDirCron(String checkSrcDirCron) {
		this.checkSrcDirCron = checkSrcDirCron;
	}
}
