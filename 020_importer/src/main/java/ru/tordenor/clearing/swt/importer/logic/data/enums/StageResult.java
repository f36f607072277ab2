/*
 * Stage outcomes; Processor treats ERROR and COMPLETE as final and OK as continuing.
 */
package ru.tordenor.clearing.swt.importer.logic.data.enums;

public enum StageResult {
    OK, ERROR, COMPLETE
}
