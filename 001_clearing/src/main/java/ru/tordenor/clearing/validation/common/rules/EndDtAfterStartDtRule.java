/*
 * Validation rule that reads a start date and an end date from the validated object and fails when
 * the start is later than the end. When required, a missing date is reported with
 * errorEmptyRequiredValue and the missing field's name. When not required, a missing date makes
 * the rule pass. The ordering error carries both field names.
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
 * Проверяет, что дата окончания действительности не раньше даты начала действительности.
 * @param startDtFieldName     наименование поля даты начала действительности для сообщения об ошибке
 * @param endDtFieldName       наименование поля даты окончания действительности для сообщения об ошибке
 * @param getterStartDt        получатель даты начала действительности из корневого поля запроса
 * @param getterEndDt          получатель даты окончания действительности из корневого поля запроса
 * @param errorEmptyRequiredValue отсутсвие даты
 * @param errorEndDtAfterStartDt  дата начала действительности поздее даты окончания действительности
 */
public record EndDtAfterStartDtRule<R>(String startDtFieldName, String endDtFieldName,
                                 Function<R, LocalDate> getterStartDt, Function<R, LocalDate> getterEndDt,
                                 IErrorEnumId errorEmptyRequiredValue,
                                 IErrorEnumId errorEndDtAfterStartDt,
                                 boolean required) implements IValidationRule<ImdgValidationContext<R>> {

    public static <R> EndDtAfterStartDtRule<R> instance(String startDtFieldName, String endDtFieldName,
                                                        Function<R, LocalDate> getterStartDt,
                                                        Function<R, LocalDate> getterEndDt,
                                                        IErrorEnumId errorEmptyRequiredValue,
                                                        IErrorEnumId errorEndDtAfterStartDt,
                                                        boolean required) {
        return new EndDtAfterStartDtRule<>(startDtFieldName, endDtFieldName, getterStartDt, getterEndDt,
                errorEmptyRequiredValue, errorEndDtAfterStartDt, required);
    }

    /**
     * Shorthand that fixes required to true, so any missing date is an error.
     */
    public static <R> EndDtAfterStartDtRule<R> instance(String startDtFieldName, String endDtFieldName,
                                                        Function<R, LocalDate> getterStartDt,
                                                        Function<R, LocalDate> getterEndDt,
                                                        IErrorEnumId errorEmptyRequiredValue,
                                                        IErrorEnumId errorEndDtAfterStartDt) {
        return new EndDtAfterStartDtRule<>(startDtFieldName, endDtFieldName, getterStartDt, getterEndDt,
                errorEmptyRequiredValue, errorEndDtAfterStartDt, true);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
        // Both dates are read up front. The checks below then decide in a fixed order: end
        // missing, start missing, then ordering.
        R validatedObject = context.getValidatedObject();
        LocalDate startDt = getterStartDt.apply(validatedObject);
        LocalDate endDt = getterEndDt.apply(validatedObject);
        // The end date is checked first, so when both dates are null the error names
        // endDtFieldName only.
        if (endDt == null) {
            return required ? of(errorEmptyRequiredValue, endDtFieldName) : Optional.empty();
        }
        if (startDt == null) {
            // With required false, a single missing date skips the comparison and the rule passes.
            return required ? of(errorEmptyRequiredValue, startDtFieldName) : Optional.empty();
        }
        // isAfter is strict, so equal dates pass. A start one day after the end fails with the
        // arguments (startDtFieldName, endDtFieldName).
        if (startDt.isAfter(endDt)) {
            return of(errorEndDtAfterStartDt, startDtFieldName, endDtFieldName);
        }
        return Optional.empty();
    }
}
