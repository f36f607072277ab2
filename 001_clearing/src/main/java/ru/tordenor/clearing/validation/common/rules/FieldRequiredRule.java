/*
 * Validation rule for a value of any type read from the validated object. When required, a null
 * value fails with errorEmptyRequiredValue. Otherwise the value goes through additionalChecks in
 * order, and the first error id they return is reported with fieldName.
 */
package ru.tordenor.clearing.validation.common.rules;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверяет наличие значения поля, получаемого через <code>getter</code>, и выполняет над ним дополнительные проверки.
 *
 * @param fieldName               наименование поля для сообщения в случае возникновения ошибки
 * @param getter                  получатель поля из корневого поля запроса
 * @param errorEmptyRequiredValue ошибка в случае отсутствия поля запроса
 * @param required                обязательность значения
 * @param additionalChecks        дополнительные проверки
 */
public record FieldRequiredRule<R, V>(String fieldName,
                                      Function<R, V> getter,
                                      IErrorEnumId errorEmptyRequiredValue,
                                      boolean required,
                                      Function<V, IErrorEnumId>[] additionalChecks) implements IValidationRule<ImdgValidationContext<R>> {
    @SafeVarargs
    public static <R, V> FieldRequiredRule<R, V> instance(String fieldName, Function<R, V> getter,
                                                          IErrorEnumId errorEmptyRequiredValue,
                                                          boolean required,
                                                          Function<V, IErrorEnumId>... additionalChecks) {
        // An optional rule may omit the empty-value error, since the null branch below is then
        // never reached.
        if (required && errorEmptyRequiredValue == null) {
            throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        }
        return new FieldRequiredRule<>(fieldName, getter, errorEmptyRequiredValue, required, additionalChecks);
    }

    @SafeVarargs
    public static <R, V> FieldRequiredRule<R, V> instance(String fieldName, Function<R, V> getter,
                                                          IErrorEnumId errorEmptyRequiredValue,
                                                          Function<V, IErrorEnumId>... additionalChecks) {
        if (errorEmptyRequiredValue == null) {
            throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        }
        // This overload is always required, hence the unconditional null check above.
        return new FieldRequiredRule<>(fieldName, getter, errorEmptyRequiredValue, true, additionalChecks);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        V value = getter.apply(validatedObject);
        // Only null counts as missing; an empty string or an empty collection passes here and
        // reaches the additional checks.
        if (required && value == null) {
            return of(errorEmptyRequiredValue, fieldName);
        }
        // For an optional field a null value reaches each check, so the checks must accept null.
        // Checks run in order, and the first non-null error id stops the loop.
        for (Function<V, IErrorEnumId> additionalCheck : additionalChecks) {
            IErrorEnumId validationError = additionalCheck.apply(value);
            if (validationError != null) {
                // Unlike FieldNotBlankRequiredRule, the message argument here is fieldName, not
                // the value.
                return of(validationError, fieldName);
            }
        }
        return empty();
    }

    /**
     * Label made of the class's simple name and fieldName, for example FieldRequiredRule{amount}.
     */
    public String ruleName() {
        return getClass().getSimpleName() + "{" + fieldName + "}";
    }
}
