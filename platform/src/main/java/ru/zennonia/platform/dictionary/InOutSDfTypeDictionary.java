package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table IN_OUT_S_DF_TYPE_DICTIONARY (Map_InOutSDfTypeDictionary).
 */
public class InOutSDfTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
