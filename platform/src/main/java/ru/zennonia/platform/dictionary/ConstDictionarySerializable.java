package ru.zennonia.platform.dictionary;

/**
 * serialVersionUID of the dictionary classes kept in the Hazelcast maps.
 */
public final class ConstDictionarySerializable {

    public static final long SERIAL_VERSION_UID = 1L;

    private ConstDictionarySerializable() {
    }
}
