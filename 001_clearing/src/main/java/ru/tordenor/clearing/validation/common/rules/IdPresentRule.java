package ru.tordenor.clearing.validation.common.rules;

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
 * @param fieldName                Наименование поля
 * @param idGetter                 Сервис возвращающий id объекта библиотеки, чей зарегистрированный id требуется разыскать.
 * @param mapName                  Имя библиотеки
 * @param mapClass                 Класс сущности библиотеки
 * @param errorEmptyRequiredValue  Код ошибки: Не заполнено обязательное поле
 * @param errorIdNotPresent        Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
 * @param required                 Обязательноть присутствия значения
 * @param additionalChecks         Дополнительная проверка объекта библиотеки c id указанным в поле
 * @param additionalChecks2        Дополнительная расширенная проверка объекта библиотеки c id указанным в поле
 */
public record IdPresentRule<R, V extends TordenorObjectBase>(
        String fieldName,
        Function<R, Long> idGetter,
        String mapName,
        Class<V> mapClass,
        IErrorEnumId errorEmptyRequiredValue,
        IErrorEnumId errorIdNotPresent,
        boolean required,
        Function<V, IErrorEnumId>[] additionalChecks,
        Function<V, EnumMessage>[] additionalChecks2) implements IValidationRule<ImdgValidationContext<R>> {

    /**
     *
     * @param fieldName Наименование поля
     * @param idGetter Сервис возвращающий id объекта библиотеки, чей зарегистрированный id требуется разыскать.
     * @param mapName Имя библиотеки
     * @param mapClass  Класс сущности библиотеки
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorIdNotPresent Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
     * @param required Обязательноть присутствия значения
     * @param additionalChecks Дополнительная проверка объекта библиотеки c id указанным в поле
     * @return Инстанс правила проверки
     * @param <R> Класс набора данных сущности
     * @param <V> Класс сущности библиотеки
     */
    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentRule<R, V> instance(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorIdNotPresent,
            boolean required,
            Function<V, IErrorEnumId>... additionalChecks) {

        // errorEmptyRequiredValue is reported only when the id is absent and the field is
        // required, so it is mandatory only in that case and may be null otherwise.
        if (required) Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        // Any non-null id can be missing from the map, so the not-registered code is always
        // needed.
        Objects.requireNonNull(errorIdNotPresent, "errorIdNotPresent");
        // Only the IErrorEnumId checks are set and additionalChecks2 stays null; validate relies
        // on this null to skip the second loop.
        return new IdPresentRule<>(fieldName, idGetter, mapName, mapClass, errorEmptyRequiredValue, errorIdNotPresent, required, additionalChecks, null);
    }

    /**
     *
     * @param fieldName Наименование поля
     * @param idGetter Сервис возвращающий id объекта библиотеки, чей зарегистрированный id требуется разыскать.
     * @param mapName Имя библиотеки
     * @param mapClass  Класс сущности библиотеки
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorIdNotPresent Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
     * @param required Обязательноть присутствия значения
     * @param additionalChecks2 Дополнительная расширенная проверка объекта библиотеки c id указанным в поле
     * @return Инстанс правила проверки
     * @param <R> Класс набора данных сущности
     * @param <V> Класс сущности библиотеки
     */
    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentRule<R, V> instance2(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorIdNotPresent,
            boolean required,
            Function<V, EnumMessage>... additionalChecks2) {

        // Same rule as in instance: the empty-value code is needed only when the field is
        // required.
        if (required) Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        Objects.requireNonNull(errorIdNotPresent, "errorIdNotPresent");
        // The mirror of instance: additionalChecks stays null and only the EnumMessage checks run.
        return new IdPresentRule<>(fieldName, idGetter, mapName, mapClass, errorEmptyRequiredValue, errorIdNotPresent, required, null, additionalChecks2);
    }

    /**
     *
     * @param fieldName Наименование поля
     * @param idGetter Сервис возвращающий id объекта библиотеки, чей зарегистрированный id требуется разыскать.
     * @param mapName Имя библиотеки
     * @param mapClass  Класс сущности библиотеки
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorIdNotPresent Код ошибки: Объект с заданным id не зарегистрирован, параметры: id и наименование поля
     * @param additionalChecks Дополнительная проверка объекта библиотеки c id указанным в поле
     * @return Инстанс правила проверки
     * @param <R> Класс набора данных сущности
     * @param <V> Класс сущности библиотеки
     */
    @SafeVarargs
    public static <R, V extends TordenorObjectBase> IdPresentRule<R, V> instance(
            String fieldName,
            Function<R, Long> idGetter,
            String mapName,
            Class<V> mapClass,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorIdNotPresent,
            Function<V, IErrorEnumId>... additionalChecks) {

        // This overload always builds a required rule, so the empty-value code can never be null
        // here.
        Objects.requireNonNull(errorEmptyRequiredValue, "errorEmptyRequiredValue");
        Objects.requireNonNull(errorIdNotPresent, "errorIdNotPresent");
        return new IdPresentRule<>(fieldName, idGetter, mapName, mapClass, errorEmptyRequiredValue, errorIdNotPresent, true, additionalChecks, null);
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
        // The map is obtained only after an id is known, so empty optional fields never touch it.
        var imdg = context.obtainMap(mapName, mapClass);
        var fromMap = imdg.getSingleObjectByID(id);
        // A null from the map means no object is registered under this id; the message carries the
        // id and then the field name.
        if (fromMap == null)
            return of(errorIdNotPresent, id, fieldName);
        // Each factory sets only one of the two check arrays, so each loop must allow a null
        // array.
        if (additionalChecks != null)
            for (var additionalCheck : additionalChecks) {
                var validationError = additionalCheck.apply(fromMap);
                // IErrorEnumId checks run first, in the order passed, and the first non-null code
                // stops validation; it is reported with the same parameters, id and field name.
                if (validationError != null)
                    return of(validationError, id, fieldName);
            }
        if (additionalChecks2 != null)
            for (var additionalCheck : additionalChecks2) {
                var validationError = additionalCheck.apply(fromMap);
                // EnumMessage checks build the whole message themselves, so it is returned as is,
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
        // For fieldName "accountId" this gives "IdPresentRule{accountId}".
        return getClass().getSimpleName() + '{' + fieldName + '}';
    }
}
