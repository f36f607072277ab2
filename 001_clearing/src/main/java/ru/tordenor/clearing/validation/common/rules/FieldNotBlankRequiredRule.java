/*
 * Validation rule that reads a string from the validated object and fails when the string is blank
 * and required. It then runs additionalChecks on the string in order and returns the first error
 * they report.
 */
package ru.tordenor.clearing.validation.common.rules;

import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверяет, что поле, получаемое через <code>getter</code> не пусто.
 * @param fieldName наименование поля для сообщения в случае возникновения ошибки
 * @param getter получатель поля из корневого поля запроса
 * @param errorEmptyRequiredValue ошибка в случае пустого значения
 * @param required обязательность значения
 * @param additionalChecks дополнительные проверки
 */
public record FieldNotBlankRequiredRule<R>(String fieldName,
                                           Function<R, String> getter,
                                           IErrorEnumId errorEmptyRequiredValue,
                                           boolean required,
                                           Function<String, IErrorEnumId>[] additionalChecks) implements IValidationRule<ImdgValidationContext<R>> {

    @SafeVarargs
    public static <R> FieldNotBlankRequiredRule<R> instance(String fieldName,
                                                            Function<R, String> getter,
                                                            IErrorEnumId errorEmptyRequiredValue,
                                                            boolean required,
                                                            Function<String, IErrorEnumId>... additionalChecks) {
        // errorEmptyRequiredValue may be null only for an optional field, where the blank branch
        // is never taken.
        if (required && errorEmptyRequiredValue == null) throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        return new FieldNotBlankRequiredRule<>(fieldName, getter, errorEmptyRequiredValue, required, additionalChecks);
    }

    @SafeVarargs
    public static <R> FieldNotBlankRequiredRule<R> instance(String fieldName,
                                                            Function<R, String> getter,
                                                            IErrorEnumId errorEmptyRequiredValue,
                                                            Function<String, IErrorEnumId>... additionalChecks) {
        if (errorEmptyRequiredValue == null) throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        // This overload is always required, so a null empty-value error is rejected before
        // construction.
        return new FieldNotBlankRequiredRule<>(fieldName, getter, errorEmptyRequiredValue, true, additionalChecks);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        String value = getter.apply(validatedObject);
        // StringUtils.isBlank treats null, "" and whitespace-only text alike, so "   " fails a
        // required field. For an optional field, a blank or null value falls through to the
        // additional checks, which must then handle null.
        if (required && StringUtils.isBlank(value)) {
            return of(errorEmptyRequiredValue, fieldName);
        }
        // Checks run in array order and stop at the first non-null error id; a null result means
        // the check passed.
        for (Function<String, IErrorEnumId> additionalCheck : additionalChecks) {
            IErrorEnumId validationError = additionalCheck.apply(value);
            // Here the message argument is the checked value itself, not fieldName: a check that
            // rejects "ABC" yields of(error, "ABC").
            if (validationError != null) return of(validationError, value);
        }
        return empty();
    }

    /**
     * Label made of the class's simple name and fieldName, used to identify the rule.
     */
    public String ruleName() {
        return getClass().getSimpleName() + "{" + fieldName + "}";
    }
}
