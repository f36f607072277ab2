package ru.tordenor.platform.utils.enumeration;

import java.io.Serializable;
import java.util.Objects;

/**
 * An enumeration whose elements carry a numeric id (for error enums: the error code, the id of the text in the
 * error-code dictionary). {@link #getEnumById(Class, Long)} finds the element by its id.
 */
public interface IEnumId extends Serializable {

    /** The element's id. */
    Long getId();

    /** True when the given id equals this element's id; false for null. */
    default boolean equalsById(Long id) {
        return id != null && Objects.equals(getId(), id);
    }

    /** The enum constant name when this is an enum, otherwise the id as text (for log lines). */
    default String nameOrId() {
        if (this instanceof Enum<?>) {
            return ((Enum<?>) this).name();
        }
        return String.valueOf(getId());
    }

    /**
     * The first element of {@code enumClass} (in declaration order) whose id equals {@code id}, or null when none
     * does or the id is null.
     */
    static <T extends Enum<T> & IEnumId> T getEnumById(Class<T> enumClass, Long id) {
        if (id == null) {
            return null;
        }
        for (T e : enumClass.getEnumConstants()) {
            if (Objects.equals(id, e.getId())) {
                return e;
            }
        }
        return null;
    }
}
