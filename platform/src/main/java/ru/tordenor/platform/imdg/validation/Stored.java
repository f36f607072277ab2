package ru.tordenor.platform.imdg.validation;

/**
 * Keys under which the platform's validation rules store the objects they found.
 */
public enum Stored {
    /** The object found by {@link ru.tordenor.platform.imdg.validation.rule.PresentById}. */
    PresentById,
    /** The analytic account of a registry. */
    AnltAccount,
    /** The currency found by {@link ru.tordenor.platform.imdg.validation.rule.CurrencyCodeValidationRule}. */
    currency
}
