/*
 * Five plain object kinds with no keys, fields or behavior attached.
 */
package ru.tordenor.clearing.registry.reports.bean;

public enum ObjectType {
    EXECUTION_FOND,
    EXECUTION_DEPOSIT,
    MONEY_PAYMENT_INSTRUCTION,
    DEPO_PAYMENT_INSTRUCTION,
    REGISTRY_HISTORY
}
