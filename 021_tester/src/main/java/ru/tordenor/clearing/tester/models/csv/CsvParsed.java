/*
 * Empty marker interface implemented by CSV-bound beans such as Registry.
 */
package ru.tordenor.clearing.tester.models.csv;

public interface CsvParsed {
}
