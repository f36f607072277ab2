package ru.tordenor.platform.classes.base.interfaces;

/**
 * Kinds of execution (deal) known to the platform. Each constant is what type() of the execution class of the same
 * name returns.
 */
public enum ExecutionType {
    ExecutionDeposit,
    ExecutionFond,
    ExecutionCurrency
}
