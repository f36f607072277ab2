package ru.tordenor.clearing.validation.common.rules;

import java.util.Optional;
import java.util.function.Function;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверки поля на заполненность и соответствие значения типу Long
 *
 * @param fieldName                 Наименование поля
 * @param getter                    Сервис возвращающий значение поля
 * @param errorEmptyRequiredField   Код ошибки: Не заполнено обязательное поле
 * @param errorWrongFieldValue      Код ошибки: Указано значение, не соответствующее типу Long
 * @param required                  Обязательноть присутствия значения
 */
public record IsLongValueRule<R>(
        String fieldName,
        Function<R, String> getter,
        IErrorEnumId errorEmptyRequiredField,
        IErrorEnumId errorWrongFieldValue,
        boolean required) implements IValidationRule<ImdgValidationContext<R>> {
    /**
     * Порождающёе правило проверки поля на заполненность и соответствие значения типу Long
     *
     * @param fieldName                 Наименование поля
     * @param getter                    Сервис возвращающий значение поля
     * @param errorEmptyRequiredField   Код ошибки: Не заполнено обязательное поле
     * @param errorWrongFieldValue      Код ошибки: Указано значение, не соответствующее типу Long
     * @param required                  Обязательноть присутствия значения
     * @return инстанс правила
     * @param <R> Класс набора данных сущности, участвующий в проверке
     */
    public static <R> IsLongValueRule<R> instance(
            String fieldName,
            Function<R, String> getter,
            IErrorEnumId errorEmptyRequiredField,
            IErrorEnumId errorWrongFieldValue,
            boolean required) {
        return new IsLongValueRule<>(fieldName, getter, errorEmptyRequiredField, errorWrongFieldValue, required);
    }

    /**
     *
     * Порождающёе правило проверки поля на заполненность и соответствие значения типу Long
     * (поле с обязательным вводом значения)
     *
     * @param fieldName                 Наименование поля
     * @param getter                    Сервис возвращающий значение поля
     * @param errorEmptyRequiredField   Код ошибки: Не заполнено обязательное поле
     * @param errorWrongFieldValue      Код ошибки: Указано значение, не соответствующее типу Long
     * @return инстанс правила
     * @param <R> Класс набора данных сущности, участвующий в проверке
     */
    public static <R> IsLongValueRule<R> instance(
            String fieldName,
            Function<R, String> getter,
            IErrorEnumId errorEmptyRequiredField,
            IErrorEnumId errorWrongFieldValue) {
        // This overload always builds a required rule.
        return new IsLongValueRule<>(fieldName, getter, errorEmptyRequiredField, errorWrongFieldValue, true);
    }

    /**
     * метод основной логики правила
     *
     * @param context контекст проверки данных
     * @return опция с кодом и параметрами сообщения при отрицательном результате проверки
     */
    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {

        var validatedObject = context.getValidatedObject();
        var longValueStr = getter.apply(validatedObject);
        // Only null counts as not filled; an empty string goes on to the parse and fails there.
        if (longValueStr == null)
            return required ? of(errorEmptyRequiredField, fieldName) : Optional.empty();
        try {
            // The parsed value is discarded; parsing only decides validity. A leading "+" or "-"
            // is accepted, while "", " 12", "1.5" and "9223372036854775808" (one past
            // Long.MAX_VALUE) all throw NumberFormatException.
            Long.valueOf(longValueStr);
        } catch (NumberFormatException ex) {
            // The message carries only the field name, not the rejected text.
            return of(errorWrongFieldValue, fieldName);
        }
        return Optional.empty();
    }
}
