package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CONTACT_TYPE_DICTIONARY (Map_ContactTypeDictionary).
 */
public class ContactTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
