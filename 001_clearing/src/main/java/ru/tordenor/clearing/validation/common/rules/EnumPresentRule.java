/*
 * Validation rule that accepts a string code from the validated object only if it equals the key
 * of one of the given enum values. A null code fails with errorEmptyRequiredValue when required
 * and passes otherwise. A non-null code with no matching key fails with errorWrongEnumValue. Both
 * errors carry fieldName.
 */
package ru.tordenor.clearing.validation.common.rules;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверяет, что поле, получаемое через <code>getter</code> содержит код одного из значений <code>enumValues</code>.
 * Используется для вложенных полей, когда не удается указать словарь при автоматизированной валидации
 *
 * @param fieldName               наименование поля для сообщения в случае возникновения ошибки
 * @param getter                  получатель кода из корневого поля запроса
 * @param enumValues              допустимые значения Enum'a
 * @param required                обязательность значения
 * @param errorWrongEnumValue     ошибка в случае отсутствия кода в Enum'e
 * @param errorEmptyRequiredValue ошибка в случае отсутствия значения
 */
public record EnumPresentRule<R, E extends IEnumKey>(String fieldName,
                                                     Function<R, String> getter,
                                                     E[] enumValues,
                                                     boolean required,
                                                     IErrorEnumId errorWrongEnumValue,
                                                     IErrorEnumId errorEmptyRequiredValue) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R, E extends IEnumKey> EnumPresentRule<R, E> instance(String fieldName,
                                                                         Function<R, String> getter,
                                                                         E[] enumValues,
                                                                         boolean required,
                                                                         IErrorEnumId errorWrongEnumValue,
                                                                         IErrorEnumId errorEmptyRequiredValue) {
        // The wrong-value error is used for every non-null code that does not match, so it is
        // always required.
        if (errorWrongEnumValue == null) throw new IllegalArgumentException("Empty errorWrongEnumValue");
        // The empty-value error is needed only when required is true, since only then can the null
        // branch return it.
        if (required && errorEmptyRequiredValue == null) throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        return new EnumPresentRule<>(fieldName, getter, enumValues, required, errorWrongEnumValue, errorEmptyRequiredValue);
    }

    public static <R, E extends IEnumKey> EnumPresentRule<R, E> instance(String fieldName,
                                                                         Function<R, String> getter,
                                                                         E[] enumValues,
                                                                         IErrorEnumId errorWrongEnumValue,
                                                                         IErrorEnumId errorEmptyRequiredValue) {
        // Builds a required rule directly, without the null checks of the six-argument overload.
        return new EnumPresentRule<>(fieldName, getter, enumValues, true, errorWrongEnumValue, errorEmptyRequiredValue);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        R validatedObject = context.getValidatedObject();
        String enumCode = getter.apply(validatedObject);
        if (enumCode == null) {
            // An empty string is not null, so it skips this branch and is compared against the
            // keys like any other code.
            return required ? of(errorEmptyRequiredValue, fieldName) : empty();
        }

        // Linear scan over enumValues that stops at the first match. With an empty array, every
        // non-null code fails.
        for (E enumValue : enumValues) {
            // equals is case-sensitive and exact: with a key "A", the codes "a" and "A " are both
            // rejected.
            if (enumValue.getKey().equals(enumCode)) {
                return empty();
            }
        }
        return of(errorWrongEnumValue, fieldName);
    }

    /**
     * Label made of the class's simple name and fieldName, for example EnumPresentRule{currency}
     * when fieldName is "currency".
     */
    public String ruleName() {
        return getClass().getSimpleName() + "{" + fieldName + "}";
    }
}
