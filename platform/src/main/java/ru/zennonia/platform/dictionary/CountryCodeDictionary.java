package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table COUNTRY_CODE_DICTIONARY (Map_CountryCodeDictionary).
 */
public class CountryCodeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
