package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * State of a user connection.
 * <p>
 * Keys: Connected=Connected, Disconnected=Disconnected.
 */
public enum ConnectionState implements IEnumKey {
    Connected("Connected"),
    Disconnected("Disconnected");

    private final String key;

    ConnectionState(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
