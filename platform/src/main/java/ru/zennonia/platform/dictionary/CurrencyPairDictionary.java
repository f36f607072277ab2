/*
 * Dictionary row that adds a base currency, a quote currency and a major sign as plain strings;
 * Lombok generates the accessors, toString stays inherited.
 */
package ru.zennonia.platform.dictionary;

import lombok.Getter;
import lombok.Setter;

/**
 * Dictionary rows of table CURRENCY_PAIR_DICTIONARY (Map_CurrencyPairDictionary).
 */
@Getter
@Setter
public class CurrencyPairDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;

    private String baseCurrency;
    private String quoteCurrency;
    private String majorSign;
}
