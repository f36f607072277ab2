/*
 * Holds the common settings section bound from properties: the text encoding, the insert batch
 * size and the thread count. Numbers left unset stay 0, and an unset encoding stays null.
 */
package ru.tordenor.clearing.lim.exporter.config.settings;

public class Common {
    private String encoding;

    private int insertBatchSize;

    private int threadsCount;

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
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
