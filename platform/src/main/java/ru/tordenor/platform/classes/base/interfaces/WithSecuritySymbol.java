package ru.tordenor.platform.classes.base.interfaces;

/**
 * An object that carries a security symbol.
 */
public interface WithSecuritySymbol {
    String getSecuritySymbol();
}
