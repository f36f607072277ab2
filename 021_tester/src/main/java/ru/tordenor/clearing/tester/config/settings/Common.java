/*
 * Holds shared settings as a mutable bean: source encoding, insert batch size, thread count,
 * session type and section. Each value is read and written through a plain getter and setter, and
 * nothing is checked.
 */
package ru.tordenor.clearing.tester.config.settings;

public class Common {

    private String encodingSource;

    /**
     * As an int this stays 0 until set, and its setter accepts zero or negative values unchanged.
     */
    private int insertBatchSize;

    /**
     * Also defaults to 0 when never set.
     */
    private int threadsCount;

    private String sessionType;

    private String section;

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

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
