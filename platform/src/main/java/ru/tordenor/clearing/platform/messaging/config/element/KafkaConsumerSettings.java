/*
 * Mutable holder of consumer settings with one getter and setter per field. Every field uses a
 * wrapper type, so a setting that was never configured stays null and KafkaConsumerFactory can
 * leave it out. The factory reads each getter, taking manuallyMaxPollIntervalMs over
 * maxPollIntervalMs when the manual one is non-null.
 */
package ru.tordenor.clearing.platform.messaging.config.element;

/**
 * Kafka consumer settings bound from {@code <service>.kafka-consumer.*}. A value left null is not passed to the
 * consumer, so the Kafka default applies.
 */
public class KafkaConsumerSettings {

    /**
     * The one setting KafkaConsumerFactory passes on even when it is null.
     */
    private String bootstrapServers;
    private String groupId;
    /**
     * Passed to Kafka as a raw string without any check here, so an invalid value only fails once
     * Kafka reads the configuration.
     */
    private String autoOffsetReset;
    /**
     * Boolean rather than boolean, so that "not configured" stays distinct from false.
     */
    private Boolean enableAutoCommit;
    /**
     * Milliseconds, passed on as an Integer when set.
     */
    private Integer sessionTimeoutMs;
    private Integer maxPollIntervalMs;
    /** Set by code, not by properties; when set it replaces {@link #maxPollIntervalMs}. */
    private Integer manuallyMaxPollIntervalMs;

    public String getBootstrapServers() {
        return bootstrapServers;
    }

    public void setBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAutoOffsetReset() {
        return autoOffsetReset;
    }

    public void setAutoOffsetReset(String autoOffsetReset) {
        this.autoOffsetReset = autoOffsetReset;
    }

    public Boolean getEnableAutoCommit() {
        return enableAutoCommit;
    }

    public void setEnableAutoCommit(Boolean enableAutoCommit) {
        this.enableAutoCommit = enableAutoCommit;
    }

    public Integer getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public void setSessionTimeoutMs(Integer sessionTimeoutMs) {
        this.sessionTimeoutMs = sessionTimeoutMs;
    }

    public Integer getMaxPollIntervalMs() {
        return maxPollIntervalMs;
    }

    public void setMaxPollIntervalMs(Integer maxPollIntervalMs) {
        this.maxPollIntervalMs = maxPollIntervalMs;
    }

    public Integer getManuallyMaxPollIntervalMs() {
        return manuallyMaxPollIntervalMs;
    }

    public void setManuallyMaxPollIntervalMs(Integer manuallyMaxPollIntervalMs) {
        this.manuallyMaxPollIntervalMs = manuallyMaxPollIntervalMs;
    }
}
