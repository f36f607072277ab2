package ru.tordenor.clearing.registry.reports.bean;

/**
 * Типы исполнений (сделок), реализованные в платформе
 */
public enum ExecutionType {

    /**
     * Each constant is returned by type() of the ExecutionCommon subclass with the same name.
     */
    ExecutionDeposit,
    ExecutionFond,
    ExecutionCurrency

}
