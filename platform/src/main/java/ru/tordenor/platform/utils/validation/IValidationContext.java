package ru.tordenor.platform.utils.validation;

/**
 * A validation context that keeps the objects the rules found (e.g. the stored object an id points to), so that the
 * caller can take them from the validator afterwards ({@link IValidator#getStored(Object)}) instead of reading them
 * again.
 */
public interface IValidationContext {

    /** Keeps {@code value} under {@code key}, replacing what was kept there. */
    void storeObject(Object key, Object value);

    /** The object kept under {@code key}, or null. */
    <T> T getStoredObject(Object key);
}
