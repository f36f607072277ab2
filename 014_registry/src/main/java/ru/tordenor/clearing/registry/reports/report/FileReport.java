package ru.tordenor.clearing.registry.reports.report;

/**
 * интерфейс класса отчета
 * */
public interface FileReport {
}
