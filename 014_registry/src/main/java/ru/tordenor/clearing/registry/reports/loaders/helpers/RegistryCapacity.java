/*
 * Registry capacity codes, each key equal to its constant name; no key is _Undefined, so
 * IEnumKey.getUndefined throws for this enum.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

/**
 * Емкость регистра
 */
public enum RegistryCapacity implements IEnumKey {

    A("A"),
    B("B"),
    Z("Z"),
    C("C"),
    E("E"),
    P("P");

    private final String key;

    RegistryCapacity(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
