package ru.tordenor.clearing.validation.common.rules;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверка наличия объекта с заданным значением ключевого поля в словаре
 *
 * @param fieldName               Наименование поля
 * @param getter                  Сервис возвращающий значение
 * @param keyName                 Наименование ключа объекта
 * @param mapName                 Имя библиотеки
 * @param mapClass                Класс сущности библиотеки
 * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
 * @param errorWrongDictionaryValue       Код ошибки: Объект не зарегистрирован, параметры: значение
 * @param required                Обязательноть присутствия значения
 * @param additionalChecks        Дополнительная проверка объекта библиотеки по значению, полученному в поле
 */
public record SpecialIdPresentRule<R,T extends TordenorObjectBase>(
        String fieldName,
        Function<R,String> getter,
        String keyName,
        String mapName,
        Class<T> mapClass,
        IErrorEnumId errorEmptyRequiredValue,
        IErrorEnumId errorWrongDictionaryValue,
        boolean required,
        Function<T, IErrorEnumId>[] additionalChecks) implements IValidationRule<ImdgValidationContext<R>> {
    /**
     * Порождающий метод для объекта
     *
     * @param fieldName               Наименование поля
     * @param getter                  Сервис возвращающий значение поля-ключа словаря
     * @param keyName                 Наименование ключа объекта
     * @param mapName                 Имя библиотеки
     * @param mapClass                Класс сущности библиотеки
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorWrongDictionaryValue       Код ошибки: Объект не зарегистрирован, параметры: значение
     * @param required                Обязательноть присутствия значения
     * @param additionalChecks        Дополнительная проверка объекта библиотеки по значению, полученному в поле
     * @param <R>                     Класс набора данных сущности, участвующий в проверке
     * @param <T>                     Класс сущности библиотеки
     * @return Инстанс правила проверки
     */
    @SafeVarargs
    public static <R, T extends TordenorObjectBase> SpecialIdPresentRule<R, T> instance(
            String fieldName,
            Function<R, String> getter,
            String keyName,
            String mapName,
            Class<T> mapClass,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorWrongDictionaryValue,
            boolean required,
            Function<T, IErrorEnumId>... additionalChecks) {

        return new SpecialIdPresentRule<>(fieldName, getter, keyName, mapName, mapClass, errorEmptyRequiredValue, errorWrongDictionaryValue, required, additionalChecks);
    }

    /**
     * @param context контекст проверки данных
     * @return опция со специальной ошибкой (код и параметры) если таковая фиксируется
     */
    @Override
    @SuppressWarnings({"OptionalGetWithoutIsPresent", "unchecked"})
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {

        var validatedObject = context.getValidatedObject();
        var kValue = getter.apply(validatedObject);
        // A null key value means the field is not filled; an optional field passes with no map
        // lookup.
        if (kValue == null)
            return required ? of(errorEmptyRequiredValue, fieldName) : empty();
        var dictImdg = context.obtainMap(mapName, mapClass);
        // The lookup is by the value of the keyName field rather than by id; kValue is non-null
        // here, which Map.of requires.
        var fromMap = dictImdg.getCollectionObjectsByFieldValues(Map.of(this.keyName, kValue));
        if(fromMap.isEmpty()) {
            // Unlike the id rules, the message parameter is the key value only, without the field
            // name.
            return of(errorWrongDictionaryValue, kValue);
        }else {
            // If several objects share the key value, only the first one the collection yields is
            // checked.
            T oFromMap = fromMap.iterator().next();
            if(oFromMap == null)
                return of(errorWrongDictionaryValue, kValue);
            // With no checks passed, the varargs array is empty and the loop does nothing; checks
            // run in order and the first non-null code wins.
            for (var additionalCheck : additionalChecks) {
                var validationError = additionalCheck.apply(oFromMap);
                if (validationError != null)
                    return of(validationError, kValue);
            }
        }
        return empty();
    }

    /**
     * @return строковое обозначение правила
     */
    public String ruleName() {
        // For fieldName "code" and mapName "dict" this gives "SpecialIdPresentRule{code - dict}".
        return getClass().getSimpleName() + '{' + fieldName + " - " + mapName + '}';
    }
}
