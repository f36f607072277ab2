package ru.tordenor.clearing.platform.messaging.domain.cud.registry;

/**
 * Kind of execution that a deal-register request refers to.
 */
public enum ExecutionType {
    fond,
    deposit,
    currency
}
