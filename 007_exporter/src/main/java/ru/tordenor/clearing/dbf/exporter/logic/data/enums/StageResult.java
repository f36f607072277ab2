/*
 * Stage outcomes; Processor treats ERROR and COMPLETE alike when skipping stages.
 */
package ru.tordenor.clearing.dbf.exporter.logic.data.enums;

public enum StageResult {
    OK, ERROR, COMPLETE
}
