package ru.tordenor.clearing.validation.common.rules.specific;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверка наличия заданного в параметре идентификатора объекта в словаре
 *
 * @param fieldName               Наименование поля
 * @param idGetter                Сервис возвращающий значение
 * @param mapName                 Имя библиотеки
 * @param mapClass                Класс сущности библиотеки
 * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
 * @param errorIdNotPresent       Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
 * @param required                Обязательноть присутствия значения
 * @param additionalChecks        Дополнительная проверка объекта библиотеки c id указанным в поле
 */
public record IdPresentSpecificRule<R,V extends TordenorObjectBase>(
        String fieldName,
        Function<R,Long> idGetter,
        String mapName,
        Class<V> mapClass,
        IErrorEnumId errorEmptyRequiredValue,
        IErrorEnumId errorIdNotPresent,
        boolean required,
        Function<V, EnumMessage>[] additionalChecks) implements IValidationRule<ImdgValidationContext<R>> {
    /**
     * Порождающий метод для сложного объекта
     *
     * @param fieldName               Наименование поля
     * @param idGetter                Сервис возвращающий значение
     * @param mapName                 Имя библиотеки
     * @param mapClass                Класс сущности библиотеки
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorIdNotPresent       Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
     * @param required                Обязательноть присутствия значения
     * @param additionalChecks        Дополнительная проверка объекта библиотеки c id указанным в поле
     * @param <R> Класс набора данных сущности, участвующий в проверке
     * @param <V> Класс доменного значения поля
     * @return Инстанс правила проверки
     */
    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentSpecificRule<R, V> instance(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorIdNotPresent,
            boolean required,
            Function<V, EnumMessage>... additionalChecks) {

        // The empty-value code is reported only when the id is absent and the field is required,
        // so it is mandatory only then.
        if (required) Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        // Any non-null id can be missing from the map, so the not-registered code is always
        // needed.
        Objects.requireNonNull(errorIdNotPresent, "errorIdNotPresent");
        return new IdPresentSpecificRule<>(fieldName, idGetter, mapName, mapClass, errorEmptyRequiredValue, errorIdNotPresent, required, additionalChecks);
    }

    /**
     * @param fieldName               Наименование поля
     * @param idGetter                Сервис возвращающий значение
     * @param mapName                 Имя библиотеки
     * @param mapClass                Класс сущности библиотеки
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorIdNotPresent       Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
     * @param additionalChecks        Дополнительная проверка объекта библиотеки c id указанным в поле
     * @return Инстанс правила проверки
     * @param <R> Класс набора данных сущности, участвующий в проверке
     * @param <V> Класс доменного значения поля
     */
    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentSpecificRule<R, V> instance(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorIdNotPresent,
            Function<V, EnumMessage>... additionalChecks) {

        // This overload always builds a required rule, so both error codes must be given.
        Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        Objects.requireNonNull(errorIdNotPresent, "errorIdNotPresent");
        return new IdPresentSpecificRule<>(fieldName, idGetter, mapName, mapClass, errorEmptyRequiredValue, errorIdNotPresent, true, additionalChecks);
    }

    /**
     * @param context контекст проверки данных
     * @return опция со специальной ошибкой (код и параметры) если таковая фиксируется
     */
    @Override
    @SuppressWarnings({"OptionalGetWithoutIsPresent", "unchecked"})
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {

        var validatedObject = context.getValidatedObject();
        var id = idGetter.apply(validatedObject);
        // A null id means the field is not filled; an optional field passes without any map
        // lookup.
        if (id == null)
            return required ? of(errorEmptyRequiredValue, fieldName) : empty();
        var imdg = context.obtainMap(mapName, mapClass);
        var fromMap = imdg.getSingleObjectByID(id);
        // A null from the map means no object is registered under this id; the message parameters
        // are the id and then the field name.
        if (fromMap == null)
            return of(errorIdNotPresent, id, fieldName);
        // Checks run only on a registered object, in the order passed; with no checks the varargs
        // array is empty and the loop does nothing.
        for (var additionalCheck : additionalChecks) {
            var validationError = additionalCheck.apply(fromMap);
            // The first non-null message stops validation and is returned as built by the check,
            // with no id or field name added.
            if (validationError != null)
                return Optional.of(validationError);
        }
        return empty();
    }

    /**
     * @return строковое обозначение правила
     */
    public String ruleName() {
        // For fieldName "accountId" this gives "IdPresentSpecificRule{accountId}".
        return getClass().getSimpleName() + '{' + fieldName + '}';
    }
}
