package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CONNECTION_STATE_DICTIONARY (Map_ConnectionStateDictionary).
 */
public class ConnectionStateDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
