package ru.zennonia.classes;

/**
 * The serialVersionUID that the data classes of ru.zennonia.classes share, so that the data grid
 * server and its clients read each other's objects.
 */
public final class ConstSerializable {

    public static final long SERIAL_VERSION_UID = 1L;

    private ConstSerializable() {
    }
}
