package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет, что поле, полученное по {@code getter}, не является {@code null}, то есть передано явно
 *
 *
 * @param fieldName Наименование поля, используется при локализации названия ошибки
 * @param getter Через это свойство определяется значение, которое мы проверяем
 * @param <R> Тип валидируемого объекта
 * @param <V> Тип проверяемого поля
 */
public record FieldRequiredRule<R, V>(
        String fieldName,
        Function<R, V> getter
) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R, V> FieldRequiredRule<R, V> instance(
            String fieldName,
            Function<R, V> getter
    ) {
        return new FieldRequiredRule<>(fieldName, getter);
    }

    /**
     * There is no required flag here: a null value is always an error.
     */
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        V value = getter.apply(validatedObject);

        // Only null fails. An empty string, zero or an empty collection counts as present.
        if (value == null) {
            return of(ValidationError.EmptyRequiredValue, fieldName);
        }

        return empty();
    }
}
