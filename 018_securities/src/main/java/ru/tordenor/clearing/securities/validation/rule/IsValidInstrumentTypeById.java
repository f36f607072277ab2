/*
 * Checks that the instrument already stored under the request's id has the expected instrument
 * type. The stored object comes from the PresentById slot of the context, and it is used without a
 * null check, so the context must already hold it. A null type gives a required-field error. Any
 * other type that differs from the expected one, ignoring case, gives the error code chosen by the
 * caller, with no arguments.
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;

import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.interfaces.WithInstrumentType;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверяет, что инструмент по id (уже должен быть в БД) имеет правильный тип.
 */
public class IsValidInstrumentTypeById implements IValidationRule<ImdgValidationContext<WithInstrumentType>> {

    /**
     * Error reported when the stored type does not match; the caller supplies it.
     */
    private final IErrorEnumId errorEnum;
    private final String predictableInstrumentType;

    public IsValidInstrumentTypeById(IErrorEnumId errorEnum, String predictableInstrumentType) {
        this.errorEnum = errorEnum;
        this.predictableInstrumentType = predictableInstrumentType;
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<WithInstrumentType> context) {

        WithInstrumentType action = context.getStoredObject(Stored.PresentById);

        if (action.getInstrumentType() == null) {
            return of(SecuritiesError.RequiredFieldIsEmpty);
        }
        // The comparison ignores case, so a stored "bond" matches an expected "BOND" and passes.
        if (!predictableInstrumentType.equalsIgnoreCase(action.getInstrumentType())) {
            return of(errorEnum);
        }

        return empty();
    }
}
