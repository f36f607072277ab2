package ru.tordenor.clearing.validation.common.rules;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверки наличия текущего или будущего времени в поле
 *
 * @param fieldName               Наименование поля
 * @param getter                  Сервис возвращающий значение поля
 * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
 * @param errorTaskForPastTime    Код ошибки: Поле указывает на время, уже наступившее
 * @param required                Обязательноть присутствия значения
 * @param getterForDate           Сервис возвращающий дату; если она позже сегодняшней, время не проверяется
 */
public record TimeNotBeforeRule<R>(
        String fieldName,
        Function<R, LocalTime> getter,
        IErrorEnumId errorEmptyRequiredValue,
        IErrorEnumId errorTaskForPastTime,
        boolean required,
        Function<R, LocalDate> getterForDate) implements IValidationRule<ImdgValidationContext<R>> {

    public TimeNotBeforeRule(String fieldName, Function<R, LocalTime> getter, IErrorEnumId errorEmptyRequiredValue,
                             IErrorEnumId errorTaskForPastTime, boolean required) {
        this(fieldName, getter, errorEmptyRequiredValue, errorTaskForPastTime, required, null);
    }

    /**
     * Порождающий метод для времени, проверяемого только на сегодняшнюю дату
     *
     * @param getterForDate Сервис возвращающий дату; если она позже сегодняшней, время не проверяется
     */
    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorTaskForPastTime,
            boolean required,
            Function<R, LocalDate> getterForDate) {
        return new TimeNotBeforeRule<>(fieldName, getter, errorEmptyRequiredValue, errorTaskForPastTime, required, getterForDate);
    }
    /**
     * Порождающий метод
     *
     * @param fieldName               Наименование поля
     * @param getter                  Сервис возвращающий значение поля
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorTaskForPastTime    Код ошибки: Поле указывает на время, уже наступившее
     * @param required                Обязательноть присутствия значения
     * @param <R>                     Класс набора данных сущности, участвующий в проверке
     * @return инстанс правила
     */
    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorTaskForPastTime,
            boolean required) {
        return new TimeNotBeforeRule<>(fieldName, getter, errorEmptyRequiredValue, errorTaskForPastTime, required);
    }

    /**
     * @param fieldName               Наименование поля
     * @param getter                  Сервис возвращающий значение поля
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param errorTaskForPastTime    Код ошибки: Поле указывает на время, уже наступившее
     * @param <R> Класс набора данных сущности, участвующий в проверке
     * @return инстанс правила
     */
    public static <R> TimeNotBeforeRule<R> instance(
            String fieldName,
            Function<R, LocalTime> getter,
            IErrorEnumId errorEmptyRequiredValue,
            IErrorEnumId errorTaskForPastTime) {
        // This overload always builds a required rule.
        return new TimeNotBeforeRule<>(fieldName, getter, errorEmptyRequiredValue, errorTaskForPastTime, true);
    }

    /**
     * метод основной логики правила
     *
     * @param context контекст проверки данных
     * @return опция с кодом и параметрами сообщения при отрицательном результате проверки
     */
    @Override
    @SuppressWarnings({"unchecked", "OptionalGetWithoutIsPresent"})
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {

        var validatedObject = context.getValidatedObject();
        var date = getter.apply(validatedObject);
        // A null time means the field is not filled; an optional field passes without the time
        // check.
        if (date == null)
            return required ? of(errorEmptyRequiredValue, fieldName) : Optional.empty();
        // A date later than today skips the time check: any time of a future day is acceptable.
        if (getterForDate != null) {
            LocalDate atDate = getterForDate.apply(validatedObject);
            if (atDate != null && atDate.isAfter(LocalDate.now()))
                return Optional.empty();
        }
        // Only the time of day is compared with the current system clock, and isBefore is strict.
        // Checked at 10:00, 09:59 fails while 10:00 and 10:01 pass, so the same object can pass
        // now and fail on a later run.
        if(date.isBefore(LocalTime.now()))
           return of(errorTaskForPastTime, fieldName);
        return Optional.empty();
    }
}
