/*
 * Rejects a new currency whose code is blank or already present in "Map_Currency" in the
 * validation context, matched on the currencyCode field.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.Map;
import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyNewRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum CurrencyNewValidationRule implements IValidationRule<ImdgValidationContext<CurrencyNewRequest>> {

    CurrencyNotExists {

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<CurrencyNewRequest> context) {
            CurrencyNewRequest action = context.getValidatedObject();
            // hasText fails for null, empty and whitespace-only codes such as "  ", so all three
            // report RequiredFieldIsEmpty.
            if (!StringUtils.hasText(action.getCurrencyCode())) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "currencyCode");
            }
            Imdg<TordenorObjectBase> imdgDictionary = context.obtainMap("Map_Currency", TordenorObjectBase.class);
            // Map.of is safe here because the code was proven non-null above; the lookup matches
            // on currencyCode only.
            TordenorObjectBase currency = imdgDictionary.getFirstObjectByFieldValues(Map.of("currencyCode", action.getCurrencyCode()));
            if (currency != null) {
                // Any existing entry with the same code blocks creation.
                return of(SecuritiesError.CurrencyAlreadyExists, "currencyCode");
            }
            return empty();
        }
    };

    /**
     * Returns the prefix followed by the constant name, e.g.
     * "MmsNewValidationRule.CurrencyNotExists".
     */
    @Override
    public String ruleName() {
        return "MmsNewValidationRule." + name();
    }
}
