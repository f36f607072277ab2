package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table COURIER_TYPE_DICTIONARY (Map_CourierTypeDictionary).
 */
public class CourierTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
