/*
 * Lists the unit codes used by RegistryTradingParams; each constant's key equals its own name, and
 * getKey returns it for IEnumKey lookups.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

/**
 * Единица измерения
 */
public enum RegistryUnit
        implements IEnumKey {
    T("T"),
    A("A"),
    R("R"),
    F("F"),
    B("B"),
    X("X"),
    U("U"),
    I("I"),
    V("V");

    private final String key;

    RegistryUnit(String key) {
        this.key = key;
    }

    /**
     * Получение кода
     * @return Возвращает код
     */
    @Override
    public String getKey() {
        return key;
    }
}
