/*
 * Subclass that adds no fields to the inherited id, code and name.
 */
package ru.zennonia.platform.dictionary;

/**
 * Dictionary rows of Map_TaskStatusDictionary.
 */
public class TaskStatusDictionary extends AbstractDictionary {

    private static final long serialVersionUID = ConstDictionarySerializable.SERIAL_VERSION_UID;
}
