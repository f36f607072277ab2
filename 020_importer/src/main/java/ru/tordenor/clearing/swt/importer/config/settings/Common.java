/*
 * Holds the common section of the service settings: a source encoding name, an insert batch size
 * and a thread count, filled by Spring Boot binding through the setters.
 */
package ru.tordenor.clearing.swt.importer.config.settings;

public class Common {
	private String encodingSource;

	/**
	 * Both int settings stay 0 when their property is absent, since nothing here gives them a
	 * default.
	 */
	private int insertBatchSize;
	private int threadsCount;

	public String getEncodingSource() {
		return encodingSource;
	}

	public void setEncodingSource(String encodingSource) {
		this.encodingSource = encodingSource;
	}

	public int getInsertBatchSize() {
		return insertBatchSize;
	}

	public void setInsertBatchSize(int insertBatchSize) {
		this.insertBatchSize = insertBatchSize;
	}

	public int getThreadsCount() {
		return threadsCount;
	}

	public void setThreadsCount(int threadsCount) {
		this.threadsCount = threadsCount;
	}
}
