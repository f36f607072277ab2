package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table BALANCE_DIMENSION_DICTIONARY (Map_BalanceDimensionDictionary).
 */
public class BalanceDimensionDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
