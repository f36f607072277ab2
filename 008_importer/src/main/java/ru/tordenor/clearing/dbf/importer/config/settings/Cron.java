/*
 * Holds one string setting, checkSrcDirCron, which is read and written through a plain getter and
 * setter.
 */
package ru.tordenor.clearing.dbf.importer.config.settings;

@SuppressWarnings("unused")
public class Cron {


	private String checkSrcDirCron;

	public String getCheckSrcDirCron() {
		return checkSrcDirCron;
	}

	public void setCheckSrcDirCron(String checkSrcDirCron) {
		this.checkSrcDirCron = checkSrcDirCron;
	}
}
