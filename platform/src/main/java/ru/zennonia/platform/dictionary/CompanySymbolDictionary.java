/*
 * Dictionary row that adds a short name to the inherited code and name; toString stays the
 * inherited one.
 */
package ru.zennonia.platform.dictionary;

import lombok.Getter;
import lombok.Setter;

/**
 * Dictionary rows of table COMPANY_SYMBOL_DICTIONARY (Map_CompanySymbolDictionary).
 */
@Getter
@Setter
public class CompanySymbolDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;

    private String shortname;
}
