/*
 * Subclass adding no fields to the inherited id, code and name.
 */
package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of Map_TaskDictionary.
 */
public class TaskDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
