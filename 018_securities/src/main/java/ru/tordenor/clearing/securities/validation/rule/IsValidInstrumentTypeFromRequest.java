/*
 * Checks that the instrument type carried in the request itself matches an expected value; nothing
 * is read from storage. A null type gives a required-field error. Otherwise the type is compared
 * with the expected one, ignoring case. A mismatch gives the caller's error code, with the
 * received type as its argument, so unlike the by-id variant the message shows the offending
 * value.
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;

import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверяет, что инструмент из запроса имеет правильный тип.
 */
public class IsValidInstrumentTypeFromRequest implements IValidationRule<ImdgValidationContext<WithInstrumentType>> {

    /**
     * Error reported on a type mismatch; the received type is passed to it as the argument.
     */
    private final IErrorEnumId errorEnum;
    private final String predictableInstrumentType;

    public IsValidInstrumentTypeFromRequest(IErrorEnumId errorEnum, String predictableInstrumentType) {
        this.errorEnum = errorEnum;
        this.predictableInstrumentType = predictableInstrumentType;
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<WithInstrumentType> context) {

        WithInstrumentType action = context.getValidatedObject();

        if (action.getInstrumentType() == null) {
            return of(SecuritiesError.RequiredFieldIsEmpty);
        }
        // Example: with "BOND" expected, a received "Share" fails with errorEnum and "Share",
        // while a received "bond" passes.
        if (!predictableInstrumentType.equalsIgnoreCase(action.getInstrumentType())) {
            return of(errorEnum, action.getInstrumentType());
        }

        return empty();
    }
}
