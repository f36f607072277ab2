/*
 * The two states a stage can be in: idle or processing.
 */
package ru.tordenor.clearing.session.stage;

public enum StageStatus {
    IDLE, PROCESSING
}
