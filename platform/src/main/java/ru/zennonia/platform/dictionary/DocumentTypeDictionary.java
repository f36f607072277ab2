package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table DOCUMENT_TYPE_DICTIONARY (Map_DocumentTypeDictionary).
 */
public class DocumentTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
