/*
 * Holds only the error to report and reads everything else from the context, so one instance can
 * check any number of objects.
 */
package ru.tordenor.platform.imdg.validation.rule;

import java.util.Optional;

import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IErrorEnumId;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.zennonia.classes.statics.data.api.WithCurrency;
import ru.zennonia.classes.statics.data.misc.Currency;

/**
 * The currency code of the validated object, when it has one, must name a currency of
 * {@code Map_Currency} (by currencyCode). The currency found is stored under {@link Stored#currency}.
 */
public class CurrencyCodeValidationRule implements IValidationRule<ImdgValidationContext<? extends WithCurrency>> {

    private final IErrorEnumId error;

    private CurrencyCodeValidationRule(IErrorEnumId error) {
        this.error = error;
    }

    public static CurrencyCodeValidationRule get(IErrorEnumId error) {
        return new CurrencyCodeValidationRule(error);
    }

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<? extends WithCurrency> context) {
        String currencyCode = context.getValidatedObject().currency();
        // A null or blank code passes without a lookup, so an object with no currency is not an
        // error.
        if (currencyCode == null || currencyCode.isBlank()) {
            return empty();
        }
        // The context must have a map registered under Map_Currency; otherwise obtainMap gives
        // null and the next call fails with NullPointerException.
        var currencyImdg = context.obtainMap("Map_Currency", Currency.class);
        // The first currency with that code wins; duplicate codes are not detected.
        Currency currency = currencyImdg.getFirstObjectByPredicate(
                currencyImdg.predicateBuilder().equals("currencyCode", currencyCode));
        if (currency == null) {
            // Nothing is stored on failure, so a later rule that reads Stored.currency gets null.
            return of(error, currencyCode);
        }
        context.storeObject(Stored.currency, currency);
        return empty();
    }
}
