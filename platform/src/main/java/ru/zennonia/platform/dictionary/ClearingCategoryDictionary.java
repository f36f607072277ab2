package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CLEARING_CATEGORY_DICTIONARY (Map_ClearingCategoryDictionary).
 */
public class ClearingCategoryDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
