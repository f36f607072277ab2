package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет что дата не раньше, чем текущее дата. Если параметр {@code required=false},
 * то правило отработает только в том случае, когда дата не null
 *
 * @param fieldName В названии ошибки валдиации будет использовано это наименование
 * @param getter Через него мы получаем дату
 * @param required Флаг, который показывает, дата обязательная или нет
 * @param <R> Тип валидируемого объекта
 */
public record DateNotBeforeRule<R>(
        String fieldName,
        Function<R, LocalDate> getter,
        boolean required
) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R> DateNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalDate> getter,
            boolean required
    ) {
        return new DateNotBeforeRule<>(fieldName, getter, required);
    }

    /**
     * Вторая сигнатура нужна в случае, если нужно просто указать геттер, а {@code required} взять по умолчанию {@code = true}
     */
    public static <R> DateNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalDate> getter
    ) {
        // required defaults to true.
        return new DateNotBeforeRule<>(fieldName, getter, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        LocalDate date = getter.apply(validatedObject);

        // Null is reported only when required; an optional null date skips the comparison.
        if (date == null) {
            return required ? of(ValidationError.EmptyRequiredValue, fieldName) : empty();
        }

        // Unlike DateAfterTodayRule, today passes. With today the 10th, the 10th and later pass,
        // and the 9th gives TaskForPastDate. Today is read from the system clock in the default
        // time zone on every call.
        if (date.isBefore(LocalDate.now())) {
            return of(ValidationError.TaskForPastDate, fieldName);
        }

        return empty();
    }
}
