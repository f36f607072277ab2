/*
 * Holds the path settings: the source directory, the output and error-output directories, an SFTP
 * inbound folder setting and a flag for deleting source files.
 */
package ru.tordenor.clearing.dbf.importer.config.settings;

import ru.tordenor.platform.utils.config.SftpInboundFolderSetting;

/**
 * Настройки путей
 */
public class Store {

	private String srcDir;
	private String outDir;
	private String outDirError;

	/**
	 * Starts as true, so the flag stays true unless the configuration explicitly binds false; the
	 * string paths start null.
	 */
	private boolean deleteSrcFiles = true;

	private SftpInboundFolderSetting sftpIn;

	public String getSrcDir() {
		return srcDir;
	}

	public void setSrcDir(String srcDir) {
		this.srcDir = srcDir;
	}

	public String getOutDir() {
		return outDir;
	}

	public void setOutDir(String outDir) {
		this.outDir = outDir;
	}

	public boolean isDeleteSrcFiles() {
		return deleteSrcFiles;
	}

	public void setDeleteSrcFiles(boolean deleteSrcFiles) {
		this.deleteSrcFiles = deleteSrcFiles;
	}

	public String getOutDirError() {
		return outDirError;
	}

	public void setOutDirError(String outDirError) {
		this.outDirError = outDirError;
	}

	public SftpInboundFolderSetting getSftpIn() {
		return sftpIn;
	}

	public void setSftpIn(SftpInboundFolderSetting sftpIn) {
		this.sftpIn = sftpIn;
	}
}
