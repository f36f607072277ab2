package ru.tordenor.clearing.reports.builders;

/**
 * Используется в случае, если аргументы не используются для создания отчета
 */
public class EmptyParams {
}
