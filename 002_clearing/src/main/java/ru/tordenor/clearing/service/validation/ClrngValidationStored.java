/*
 * Keys for objects that clearing validation rules share through the context.
 */
package ru.tordenor.clearing.service.validation;

public enum ClrngValidationStored
{
    relation,
    categoryPredefined,
    currency
}
