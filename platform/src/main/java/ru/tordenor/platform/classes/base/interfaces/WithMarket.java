package ru.tordenor.platform.classes.base.interfaces;

/**
 * An object that carries a market code.
 */
public interface WithMarket {
    String getMarket();
}
