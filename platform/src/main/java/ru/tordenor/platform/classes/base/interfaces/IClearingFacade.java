package ru.tordenor.platform.classes.base.interfaces;

/**
 * A facade that creates or changes clearing objects in the data grid on behalf of a request. The caller takes the
 * facade's lock around a change and releases it afterwards.
 */
public interface IClearingFacade {

    /** Takes the lock that guards the facade's changes. */
    void lock();

    /** Releases the lock taken by {@link #lock()}. */
    void unlock();
}
