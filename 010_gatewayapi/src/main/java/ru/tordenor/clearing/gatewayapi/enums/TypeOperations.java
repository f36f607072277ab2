/*
 * Operation kinds with string keys. UPDATE is keyed "UPD", not by its name, so any text matched
 * against the keys must use that short form.
 */
package ru.tordenor.clearing.gatewayapi.enums;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

public enum TypeOperations implements IEnumKey {
    CHECK("CHECK"),
    ADD("ADD"),
    UPDATE("UPD");

    private final String key;

    TypeOperations(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean equalsByKey(String key) {
        return IEnumKey.super.equalsByKey(key);
    }
}
