package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table CURRENCY_SETTLEMENT_TYPE_DICTIONARY (Map_CurrencySettlementTypeDictionary).
 */
public class CurrencySettlementTypeDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
