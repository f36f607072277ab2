package ru.tordenor.clearing.registry.reports.loaders.helpers;

import java.io.Serializable;
import java.util.Objects;

/**
 * Интерфейс, по которому реализуется соответствие ключа и Enum в перечислении. В реализации с помощью
 * getEnumByKey(clazz, key) можно найти Enum по ключу. Таким же образом - getKeyOrNull(enumVal) по EnUM'у возвращает
 * ключ.
 */
public interface IEnumKey extends Serializable {

    /** Зарезервированное значение ключа для неопределенного значения */
    String UNDEFINED_VALUE = "_Undefined";

    /** Возвращает ключ */
    String getKey();

    /**
     * Сравнить ключ с ключом текущего элемента Enum
     * @param key искомый ключ
     * @return true - ключи совпали
     */
    default boolean equalsByKey(String key) {
        // Case-insensitive and false for a null key, unlike the lookups below, which compare keys
        // case-sensitively.
        return key != null && getKey().equalsIgnoreCase(key);
    }

    /**
     * Проверяет, что ключ содержится в перечислении T
     * @param id ключ для проверки
     * @param enumSet перечисление
     * @return true - элемент с таким ключом перечислении T существует
     */
    static <T extends Enum<T> & IEnumKey> boolean contains(String id, T... enumSet) {
        // With no elements passed the result is false.
        for (T e : enumSet) {
            if (Objects.equals(id, e.getKey()))
                return true;
        }

        return false;
    }

    /**
     * Проверяет, что элемент существует в коллекции элементов
     * @param e элемент
     * @param enumSet коллекция
     * @return true - если существует
     */
    static <T extends Enum<T> & IEnumKey> boolean contains(T e, T... enumSet) {
        for (T enumEl : enumSet) {
            // A null e gives false, since equals is called on the listed elements, not on e.
            if (enumEl.equals(e)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Проверяет, что существует соответствие ключу key в перечислении enumClass
     *
     * @param key искомый ключ
     * @param enumClass класс, в котором нужно найти соответствие
     * @return true - существует элемент с таким ключом перечислении T
     */
    static <T extends Enum<T> & IEnumKey> boolean contains(String key, Class<T> enumClass) {
        for (T e : enumClass.getEnumConstants()) {
            if (Objects.equals(key, e.getKey()))
                return true;
        }

        return false;
    }

    /**
     * Возвращает элемент перечисления, ключ которого равен ключу
     * @param enumClass класс перечисления
     * @param key ключ искомого элемента перечисления
     * @return найденный элемент или null - если элемент не найден
     */
    static <T extends Enum<T> & IEnumKey> T getEnumByKey(Class<T> enumClass, String key) {
        // Scans in declaration order and returns the first constant whose key is exactly equal. A
        // miss or a null key gives null.
        for (T e : enumClass.getEnumConstants()) {
            if (Objects.equals(key, e.getKey()))
                return e;
        }

        return null;
    }

    /**
     * Возвращает элемент перечисления, ключ которого равен ключу.
     * @param enumClass класс перечисления
     * @param key ключ искомого элемента перечисления
     * @return найденный элемент или Undefined - если элемент не найден
     */
    static <T extends Enum<T> & IEnumKey> T getEnumByKeyOrUndefined(Class<T> enumClass, String key) {
        T enumByKey = getEnumByKey(enumClass, key);
        return (enumByKey == null) ? getUndefined(enumClass) : enumByKey;
    }

    /**
     * Возвращает элемент с ключом _Undefined
     */
    static <T extends Enum<T> & IEnumKey> T getUndefined(Class<T> enumClass) {
        // The enum must declare a constant whose key is "_Undefined", otherwise
        // IllegalArgumentException is thrown. None of the enums in this package declares one, so
        // for them getEnumByKeyOrUndefined throws on any unknown key.
        T enumByKey = getEnumByKey(enumClass, UNDEFINED_VALUE);
        if (enumByKey == null)
            throw new IllegalArgumentException("Undefined value not found in enum " + enumClass);
        return enumByKey;
    }

    /**
     * Возвращает ключ перечисления или null
     */
    static String getKeyOrNull(IEnumKey enumVal) {
        return (enumVal == null) ? null : enumVal.getKey();
    }

}
