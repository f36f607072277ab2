package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table BOND_TYPE_DICTIONARY (Map_BondTypeDictionary).
 */
public class BondTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
