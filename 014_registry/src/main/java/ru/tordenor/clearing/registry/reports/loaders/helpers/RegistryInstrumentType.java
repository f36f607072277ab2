/*
 * Two instrument type codes whose keys match their constant names; equalsByKey compares them
 * ignoring case.
 */
package ru.tordenor.clearing.registry.reports.loaders.helpers;

public enum RegistryInstrumentType implements IEnumKey {

    M("M"),
    S("S");

    private final String key;

    RegistryInstrumentType(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return this.key;
    }

}
