package ru.tordenor.clearing.swt.importer.logic.data;

/**
 * Модель структуры колонки SWT-файла (значение карты колонок TableStructureSWT)
 */
public class ColumnStructureSWT {
}
