/*
 * Validation rule that reads a date from the validated object through getter and rejects dates
 * earlier than today. A missing date yields errorEmptyRequiredValue when required and passes when
 * not required. Both errors carry fieldName as their message argument.
 */
package ru.tordenor.clearing.validation.common.rules;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверяет, что дата не раньше текущей даты
 * @param fieldName наименование поля для сообщения в случае возникновения ошибки
 * @param getter получатель даты
 * @param errorEmptyRequiredValue ошибка в случае отсутствия значения
 * @param errorTaskForPastDate ошибка в случае задачи операции на прошедшую дату
 */
public record DateNotBeforeRule<R>(String fieldName, Function<R, LocalDate> getter,
                                   IErrorEnumId errorEmptyRequiredValue,
                                   IErrorEnumId errorTaskForPastDate, boolean required) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R> DateNotBeforeRule<R> instance(String fieldName, Function<R, LocalDate> getter,
                                                    IErrorEnumId errorEmptyRequiredValue,
                                                    IErrorEnumId errorTaskForPastDate, boolean required) {
        return new DateNotBeforeRule<>(fieldName, getter, errorEmptyRequiredValue, errorTaskForPastDate, required);
    }

    /**
     * Shorthand that fixes required to true, so a null date is always reported with
     * errorEmptyRequiredValue.
     */
    public static <R> DateNotBeforeRule<R> instance(String fieldName, Function<R, LocalDate> getter,
                                                    IErrorEnumId errorEmptyRequiredValue,
                                                    IErrorEnumId errorTaskForPastDate) {
        return new DateNotBeforeRule<>(fieldName, getter, errorEmptyRequiredValue, errorTaskForPastDate, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        LocalDate date = getter.apply(validatedObject);
        if (date == null) {
            return required ? of(errorEmptyRequiredValue, fieldName) : Optional.empty();
        }
        // isBefore is strict, so a date equal to today passes and only yesterday or earlier fails.
        // LocalDate.now() reads the system clock in the default time zone, so the cut-off moves
        // with the server's zone.
        if (date.isBefore(LocalDate.now())) {
            return of(errorTaskForPastDate, fieldName);
        }
        return Optional.empty();
    }

}
