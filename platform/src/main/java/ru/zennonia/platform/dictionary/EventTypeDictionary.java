package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table EVENT_TYPE_DICTIONARY (Map_EventTypeDictionary).
 */
public class EventTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
