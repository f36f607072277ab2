package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CLEARING_ACCOUNT_TYPE_DICTIONARY (Map_ClearingAccountTypeDictionary).
 */
public class ClearingAccountTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
