/*
 * Holds three general settings (an encoding name, an insert batch size and a thread count) filled
 * through setters by configuration binding; nothing is validated, so unset counts stay 0 and the
 * encoding null.
 */
package ru.tordenor.clearing.dbf.exporter.config.settings;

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
