package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table ERROR_CODE_DICTIONARY (Map_ErrorCodeDictionary).
 */
public class ErrorCodeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
