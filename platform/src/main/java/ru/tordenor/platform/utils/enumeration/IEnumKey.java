package ru.tordenor.platform.utils.enumeration;

import java.io.Serializable;
import java.util.Objects;

/**
 * An enumeration whose elements carry a text key: the code stored in objects and tables and sent in messages.
 * {@link #getEnumByKey(Class, String)} finds the element by its key, {@link #getKeyOrNull(IEnumKey)} gives the key of
 * an element.
 */
public interface IEnumKey extends Serializable {

    /** Key reserved for an "undefined" element, see {@link #getEnumByKeyOrUndefined(Class, String)}. */
    String UNDEFINED_VALUE = "_Undefined";

    /** The element's key. */
    String getKey();

    /** True when the given key equals this element's key, ignoring case; false for null. */
    default boolean equalsByKey(String key) {
        return key != null && key.equalsIgnoreCase(getKey());
    }

    /** True when one of the given elements has exactly (case-sensitively) the key {@code key}. */
    @SafeVarargs
    static <T extends Enum<T> & IEnumKey> boolean contains(String key, T... enumSet) {
        for (T e : enumSet) {
            if (Objects.equals(key, e.getKey())) {
                return true;
            }
        }
        return false;
    }

    /** True when {@code e} is one of the given elements; false for null. */
    @SafeVarargs
    static <T extends Enum<T> & IEnumKey> boolean contains(T e, T... enumSet) {
        for (T element : enumSet) {
            if (element.equals(e)) {
                return true;
            }
        }
        return false;
    }

    /** True when some element of {@code enumClass} has exactly (case-sensitively) the key {@code key}. */
    static <T extends Enum<T> & IEnumKey> boolean contains(String key, Class<T> enumClass) {
        return getEnumByKey(enumClass, key) != null;
    }

    /**
     * The first element of {@code enumClass} (in declaration order) whose key equals {@code key} exactly
     * (case-sensitively), or null when none does or the key is null.
     */
    static <T extends Enum<T> & IEnumKey> T getEnumByKey(Class<T> enumClass, String key) {
        if (key == null) {
            return null;
        }
        for (T e : enumClass.getEnumConstants()) {
            if (key.equals(e.getKey())) {
                return e;
            }
        }
        return null;
    }

    /**
     * Like {@link #getEnumByKey(Class, String)}, but a key that no element has gives the element whose key is
     * {@link #UNDEFINED_VALUE}; throws {@link IllegalArgumentException} when the enum has no such element.
     */
    static <T extends Enum<T> & IEnumKey> T getEnumByKeyOrUndefined(Class<T> enumClass, String key) {
        T found = getEnumByKey(enumClass, key);
        return found != null ? found : getUndefined(enumClass);
    }

    /** The element whose key is {@link #UNDEFINED_VALUE}; throws {@link IllegalArgumentException} when none is. */
    static <T extends Enum<T> & IEnumKey> T getUndefined(Class<T> enumClass) {
        T undefined = getEnumByKey(enumClass, UNDEFINED_VALUE);
        if (undefined == null) {
            throw new IllegalArgumentException("Undefined value not found in enum " + enumClass.getName());
        }
        return undefined;
    }

    /** The key of the element, or null for null. */
    static String getKeyOrNull(IEnumKey enumVal) {
        return enumVal == null ? null : enumVal.getKey();
    }
}
