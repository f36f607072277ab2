package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет, что строка совпадает с ключом одного из переданных значений перечисления
 *
 * @param fieldName Наименование поля, которое используется при <i>локализации</i> ошибок валидации
 * @param getter Через него мы получаем значение кода, который мы проверяем
 * @param enumValues Значения перечисления, среди которых ищем значение с таким ключом
 * @param required Флаг, который показывает, обязательное это поле или нет
 * @param <R> Тип валидируемого объекта
 */
public record EnumPresentRule<R, E extends IEnumKey>(
        String fieldName,
        Function<R, String> getter,
        E[] enumValues,
        boolean required
) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R, E extends IEnumKey> EnumPresentRule<R, E> instance(
            String fieldName,
            Function<R, String> getter,
            E[] enumValues,

            boolean required
    ) {
        return new EnumPresentRule<>(fieldName, getter, enumValues, required);
    }

    public static <R, E extends IEnumKey> EnumPresentRule<R, E> instance(
            String fieldName,
            Function<R, String> getter,
            E[] enumValues
    ) {
        // required defaults to true.
        return new EnumPresentRule<>(fieldName, getter, enumValues, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        String enumCode = getter.apply(validatedObject);

        // Null is an error only when required; an optional null code skips the search.
        if (enumCode == null) {
            return required ? of(ValidationError.EmptyRequiredValue, fieldName) : empty();
        }

        // This is a linear search with case-sensitive String.equals, and the first matching key
        // passes. An empty enumValues array rejects every non-null code.
        for (E enumValue : enumValues) {
            if (enumValue.getKey().equals(enumCode)) {
                return empty();
            }
        }

        // A code outside the given values gets the same error as a missing dictionary entry.
        return of(ValidationError.WrongDictionaryValue, fieldName);
    }
}
