package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table ALLOWED_DICTIONARY (Map_AllowedDictionary).
 */
public class AllowedDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
