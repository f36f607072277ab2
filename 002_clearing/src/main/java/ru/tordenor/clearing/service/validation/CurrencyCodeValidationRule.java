/*
 * Checks that the validated object's currency code names an entry in "Map_Currency", then stores
 * the Currency found under ValidationStored.currency. An empty code and an unknown code both fail
 * with ClearingError.CompanyDebitCheck.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Optional;

import ru.zennonia.classes.statics.data.api.WithCurrency;
import ru.zennonia.classes.statics.data.misc.Currency;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public class CurrencyCodeValidationRule implements IValidationRule<ImdgValidationContext<WithCurrency>>
{
    /** Instance for static use. */
    public static CurrencyCodeValidationRule INSTANCE = new CurrencyCodeValidationRule();

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<WithCurrency> context)
    {
        var obj = context.getValidatedObject();
        // With no code to show, the error is given the literal text "null".
        if (TextUtil.isEmpty(obj.currency()))
            return of(ClearingError.CompanyDebitCheck, "null");

        var curImdg = context.obtainMap("Map_Currency", Currency.class);
        var pb = curImdg.predicateBuilder();
        // The first match is used, so duplicate currency codes do not cause a failure.
        var currency = curImdg.getFirstObjectByPredicate(pb.equals("currencyCode", obj.currency()));
        if (currency == null)
            return of(ClearingError.CompanyDebitCheck, obj.currency());

        context.storeObject(ValidationStored.currency, currency);
        return empty();
    }
}
