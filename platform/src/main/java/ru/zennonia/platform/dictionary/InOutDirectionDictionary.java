package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table IN_OUT_DIRECTION_DICTIONARY (Map_InOutDirectionDictionary).
 */
public class InOutDirectionDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
