package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CORPORATION_SOLE_TYPE_DICTIONARY (Map_CorporationSoleTypeDictionary).
 */
public class CorporationSoleTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
