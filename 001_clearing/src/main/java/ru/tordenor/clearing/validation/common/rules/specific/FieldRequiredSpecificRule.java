package ru.tordenor.clearing.validation.common.rules.specific;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверки поля на обязательность ввода поля
 *
 * @param fieldName               Наименование поля
 * @param getter                  Сервис возвращающий значение поля
 * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
 * @param required                Обязательноть присутствия значения
 * @param additionalChecks        Дополнительная проверка введённого значения
 */
public record FieldRequiredSpecificRule<R, V>
        (String fieldName, Function<R, V> getter,
         IErrorEnumId errorEmptyRequiredValue,
         boolean required,
         Function<V, EnumMessage>[] additionalChecks) implements IValidationRule<ImdgValidationContext<R>> {

    /**
     * Порождающёе правило проверки поля на обязательность ввода поля
     *
     * @param fieldName               Наименование поля
     * @param getter                  Сервис возвращающий значение поля
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param required                Обязательноть присутствия значения
     * @param additionalChecks        Дополнительная проверка введённого значения
     * @return инстанс правила
     * @param <R> Класс набора данных сущности, участвующий в проверке
     * @param <V> Класс доменного значения поля
     */
    @SafeVarargs
    public static <R, V> FieldRequiredSpecificRule<R, V> instance(
            String fieldName,
            Function<R, V> getter,
            IErrorEnumId errorEmptyRequiredValue,
            boolean required,
            Function<V, EnumMessage>... additionalChecks) {

        // The empty-value code is reported only for a required field, so it is demanded only then;
        // the failure is IllegalArgumentException, not NullPointerException.
        if (required && (errorEmptyRequiredValue == null)) throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        return new FieldRequiredSpecificRule<>(fieldName, getter, errorEmptyRequiredValue, required, additionalChecks);
    }

    /**
     * Порождающёе правило проверки поля на обязательность ввода поля (поле с обязательным вводом значения)
     *
     * @param fieldName               Наименование поля
     * @param getter                  Сервис возвращающий значение поля
     * @param errorEmptyRequiredValue Код ошибки: Не заполнено обязательное поле
     * @param additionalChecks        Дополнительная проверка введённого значения
     * @return инстанс правила
     * @param <R> Класс набора данных сущности, участвующий в проверке
     * @param <V> Класс доменного значения поля
     */
    @SafeVarargs
    public static <R, V> FieldRequiredSpecificRule<R, V> instance(
            String fieldName,
            Function<R, V> getter,
            IErrorEnumId errorEmptyRequiredValue,
            Function<V, EnumMessage>... additionalChecks) {

        // This overload always builds a required rule, so the code is always demanded.
        if (errorEmptyRequiredValue == null) throw new IllegalArgumentException("Empty errorEmptyRequiredValue");
        return new FieldRequiredSpecificRule<>(fieldName, getter, errorEmptyRequiredValue, true, additionalChecks);
    }

    /**
     * метод основной логики правила
     *
     * @param context контекст проверки данных
     * @return опция с кодом и параметрами сообщения при отрицательном результате проверки
     */
    @Override
    @SuppressWarnings({"OptionalGetWithoutIsPresent", "unchecked"})
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {

        var validatedObject = context.getValidatedObject();
        var value = getter.apply(validatedObject);
        // For an optional field a null value is not rejected and goes on to the additional checks,
        // so they must accept null.
        if (required && value == null)
            return of(errorEmptyRequiredValue, fieldName);
        // Checks run in the order passed, and the first non-null message stops validation; with no
        // checks passed the array is empty.
        for (var additionalCheck : additionalChecks) {
            var validationError = additionalCheck.apply(value);
            if (validationError != null)
                return Optional.of(validationError);
        }
        return empty();
    }

    /**
     * @return строковое обозначение правила
     */
    public String ruleName() {
        // For fieldName "amount" this gives "FieldRequiredSpecificRule{amount}".
        return getClass().getSimpleName() + '{' + fieldName + '}';
    }

}
