/*
 * Outcome of a read step: SUCSESS for success, otherwise an error message.
 */
package ru.tordenor.clearing.converter.readers.swt;

public record ValidationResult (String message){
    public static ValidationResult SUCSESS = new ValidationResult("");
}
