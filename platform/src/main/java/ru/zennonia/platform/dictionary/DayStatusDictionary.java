package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table DAY_STATUS_DICTIONARY (Map_DayStatusDictionary).
 */
public class DayStatusDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
