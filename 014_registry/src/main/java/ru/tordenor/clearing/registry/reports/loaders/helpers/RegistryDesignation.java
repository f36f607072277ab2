/*
 * Registry designation codes, each key equal to its constant name, so getEnumByKey and valueOf
 * agree for these codes.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

/**
 * Назначение регистра
 */
public enum RegistryDesignation implements IEnumKey {

    A("A"),
    O("O"),
    T("T"),
    D("D"),
    L("L"),
    C("C");

    private final String key;

    RegistryDesignation(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return this.key;
    }

}
