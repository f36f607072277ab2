package ru.tordenor.platform.imdg.validation;

import java.util.function.Function;

import ru.tordenor.platform.classes.base.interfaces.WithId;

/**
 * Log prefix made of the id of the validated object, for objects that have one.
 */
public enum LogPrefixId implements Function<Object, String> {
    INSTANCE;

    @Override
    public String apply(Object validatedObject) {
        return validatedObject instanceof WithId withId ? "id=" + withId.getId() + ": " : "";
    }
}
