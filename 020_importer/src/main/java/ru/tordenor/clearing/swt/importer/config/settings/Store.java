/*
 * Holds the file-location settings bound under import-swt-service.store: source, output and error
 * directory paths, a flag for deleting source files, and an SFTP inbound folder setting.
 */
package ru.tordenor.clearing.swt.importer.config.settings;

import ru.tordenor.platform.utils.config.SftpInboundFolderSetting;

public class Store {
	private String srcDir;
	private String outDir;
	private String outDirError;

	/**
	 * Starts as true, so the flag stays true unless the property explicitly sets false; binding
	 * goes by the setter name, delete-src-files, not by its parameter name.
	 */
	private boolean deleteSrcFiles = true;

	private SftpInboundFolderSetting sftpIn;

	public String getSrcDir() {
		return this.srcDir;
	}

	public void setSrcDir(String srcDir) {
		this.srcDir = srcDir;
	}

	public String getOutDir() {
		return this.outDir;
	}

	public void setOutDir(String outDir) {
		this.outDir = outDir;
	}

	public boolean isDeleteSrcFiles() {
		return this.deleteSrcFiles;
	}

	public void setDeleteSrcFiles(boolean isDeleteSrcFiles) {
		this.deleteSrcFiles = isDeleteSrcFiles;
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
