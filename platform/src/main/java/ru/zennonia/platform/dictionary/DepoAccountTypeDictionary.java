package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table DEPO_ACCOUNT_TYPE_DICTIONARY (Map_DepoAccountTypeDictionary).
 */
public class DepoAccountTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
