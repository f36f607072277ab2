/*
 * Accepts only objects whose market is exactly the string "U". Any other value, including null,
 * fails with ClearingError.AccountNotActive, and one shared instance is kept in a static field.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Optional;

import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.classes.base.interfaces.WithMarket;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public class MarketIsUValidationRule implements IValidationRule<ImdgValidationContext<WithMarket>>
{
    /** Instance for static use. */
    public static final MarketIsUValidationRule instance = new MarketIsUValidationRule();

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<WithMarket> context)
    {
        WithMarket validatedObject = context.getValidatedObject();
        // Calling equals on the literal means a null market fails the check instead of throwing.
        if (!"U".equals(validatedObject.getMarket()))
            return of(ClearingError.AccountNotActive);
        return empty();
    }
}
