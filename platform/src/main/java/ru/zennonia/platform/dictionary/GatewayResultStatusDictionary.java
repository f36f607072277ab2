package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of table GATEWAY_RESULT_STATUS_DICTIONARY (Map_GatewayResultStatusDictionary).
 */
public class GatewayResultStatusDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
