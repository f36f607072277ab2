/*
 * Holds the general DBF processing settings as a mutable bean: the source encoding name, the
 * insert batch size and the thread count. Each value is stored and returned unchanged through a
 * plain getter and setter.
 */
package ru.tordenor.clearing.dbf.importer.config.settings;

/**
 * Общие настройки обработки DBF-файлов
 */
public class Common {

	private String encodingSource;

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
