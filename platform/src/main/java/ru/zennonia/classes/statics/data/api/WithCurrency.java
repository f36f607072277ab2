package ru.zennonia.classes.statics.data.api;

/**
 * An object that names the currency code it is expressed in.
 */
public interface WithCurrency {
    String currency();
}
