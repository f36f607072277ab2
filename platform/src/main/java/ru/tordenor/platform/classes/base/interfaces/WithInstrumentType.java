package ru.tordenor.platform.classes.base.interfaces;

/**
 * An object that carries an instrument type code (see RegistryInstrumentType / InstrumentType keys).
 */
public interface WithInstrumentType {
    String getInstrumentType();
}
