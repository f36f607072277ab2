package ru.tordenor.clearing.scheduler.validation.rules.common;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.clearing.scheduler.error.ValidationError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило, которое проверяет что время не раньше текущего времени. Если параметр {@code required=false},
 * то правило отработает только в том случае, когда время не null
 *
 * @param fieldName В названии ошибки валдиации будет использовано это наименование
 * @param getter Через него мы получаем время, которое проверяем
 * @param required Флаг, который показывает, время обязательное или нет
 * @param isToday Показывать ошибку, если время раньше текущего, или нет
 * @param getterForDate Через него мы получаем дату; если она позже сегодняшней, время не проверяется
 * @param <R> Тип валидируемого объекта
 */
public record TimeNotBeforeRule<R>(
        String fieldName,
        Function<R, LocalTime> getter,
        boolean required,
        boolean isToday,

        Function<R, LocalDate> getterForDate
) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter,
            boolean required,
            boolean isToday
    ) {
        // With no date getter, the time is always compared with the current time.
        return new TimeNotBeforeRule<>(fieldName, getter, required, isToday, null);
    }

    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter,
            boolean required,
            Function<R, LocalDate> getterForDate
    ) {
        // isToday is fixed to true here.
        return new TimeNotBeforeRule<>(fieldName, getter, required, true, getterForDate);
    }

    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter,
            boolean required
    ) {
        return new TimeNotBeforeRule<>(fieldName, getter, required, true, null);
    }

    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter
    ) {
        // Both required and isToday default to true.
        return new TimeNotBeforeRule<>(fieldName, getter, true, true, null);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        LocalTime time = getter.apply(validatedObject);

        if (time == null) {
            return required ? of(ValidationError.EmptyRequiredValue, fieldName) : empty();
        }

        // A date later than today skips the time check, since any time on a future day is
        // acceptable. A null date, today's date or an earlier date falls through to the comparison
        // with the current time.
        if (getterForDate != null) {
            LocalDate atDate = getterForDate.apply(validatedObject);

            if (atDate != null && atDate.isAfter(LocalDate.now())) {
                return empty();
            }
        }

        // Only the time of day is compared, against the current system time. With isToday false a
        // past time passes, so the rule then only enforces presence when required.
        if (time.isBefore(LocalTime.now())) {
            return isToday ? of(ValidationError.TaskForPastTime, fieldName) : empty();
        }

        return empty();
    }
}
