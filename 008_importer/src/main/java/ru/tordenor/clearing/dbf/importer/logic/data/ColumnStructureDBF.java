package ru.tordenor.clearing.dbf.importer.logic.data;

/**
 * Модель структуры колонки DBF-файла (значение карты колонок TableStructureDBF)
 */
public class ColumnStructureDBF {
}
