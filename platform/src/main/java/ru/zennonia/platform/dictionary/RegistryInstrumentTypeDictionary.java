package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table REGISTRY_INSTRUMENT_TYPE_DICTIONARY (Map_RegistryInstrumentTypeDictionary).
 */
public class RegistryInstrumentTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
