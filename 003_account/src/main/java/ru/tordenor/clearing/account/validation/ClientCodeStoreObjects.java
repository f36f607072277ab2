/*
 * Keys under which validation rules keep looked-up objects in the shared context.
 */
package ru.tordenor.clearing.account.validation;

public enum ClientCodeStoreObjects {
    COMPANY,
    MONEY_ACCOUNT,
    DEPO_ACCOUNT,

    MAPPED_TO_CURRENCY_ACCOUNTS,

    TRADING_CLEARING_REGISTRY,
}
