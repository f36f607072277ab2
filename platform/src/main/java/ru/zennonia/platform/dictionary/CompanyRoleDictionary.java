package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table COMPANY_ROLE_DICTIONARY (Map_CompanyRoleDictionary).
 */
public class CompanyRoleDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
