package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет что дата строго позже текущей даты. Если параметр {@code required=false},
 * то правило отработает только в том случае, когда дата не null
 *
 * @param fieldName В названии ошибки валдиации будет использовано это наименование
 * @param getter Через него мы получаем дату
 * @param required Флаг, который показывает, дата обязательная или нет
 * @param <R> Тип валидируемого объекта
 */
public record DateAfterTodayRule<R>(
        String fieldName,
        Function<R, LocalDate> getter,
        boolean required
) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R> DateAfterTodayRule<R> instance(
            String fieldName,
            Function<R, LocalDate> getter,
            boolean required
    ) {
        return new DateAfterTodayRule<>(fieldName, getter, required);
    }

    /**
     * Вторая сигнатура нужна в случае, если нужно просто указать геттер
     */
    public static <R> DateAfterTodayRule<R> instance(
            String fieldName,
            Function<R, LocalDate> getter
    ) {
        // required defaults to true.
        return new DateAfterTodayRule<>(fieldName, getter, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        LocalDate date = getter.apply(validatedObject);

        // A null date is an error only when required; an optional null date passes without any
        // comparison.
        if (date == null) {
            return required ? of(ValidationError.EmptyRequiredValue, fieldName) : empty();
        }

        // Today itself fails. With today the 10th, a date of the 10th gives TaskForPastDate, and
        // only the 11th or later passes. Today is read from the system clock in the default time
        // zone on every call.
        if (!LocalDate.now().isBefore(date)) {
            return of(ValidationError.TaskForPastDate, fieldName);
        }

        return empty();
    }
}
