/*
 * Gives an object's Long id; TordenorObjectBase returns its id field.
 */
package ru.tordenor.platform.classes.base.interfaces;

public interface WithId {
    Long getId();
}
