package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table ACCOUNT_TYPE_DICTIONARY (Map_AccountTypeDictionary).
 */
public class AccountTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
