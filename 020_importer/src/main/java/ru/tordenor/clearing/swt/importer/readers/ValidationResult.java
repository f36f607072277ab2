/*
 * Carries a validation message; callers treat a result equal to SUCSESS, compared by message, as
 * success.
 */
package ru.tordenor.clearing.swt.importer.readers;

public record ValidationResult(String message) {
    public static ValidationResult SUCSESS = new ValidationResult("");

}
