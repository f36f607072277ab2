package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CURRENCY_CODE_DICTIONARY (Map_CurrencyCodeDictionary).
 */
public class CurrencyCodeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
