package ru.tordenor.platform.classes.base.interfaces;

/**
 * An object that remembers the name of the file it came from or goes to.
 */
public interface WithFileName {
    String getFileName();
}
