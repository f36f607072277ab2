/*
 * Requires a currency being updated to have a non-blank code that already exists in
 * "Map_Currency", matched on the currencyCode field.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.Map;
import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.CurrencyUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum CurrencyUpdateValidationRule implements IValidationRule<ImdgValidationContext<CurrencyUpdateRequest>> {

    CurrencyExists {

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<CurrencyUpdateRequest> context) {
            CurrencyUpdateRequest action = context.getValidatedObject();
            // Null, empty and whitespace-only codes report RequiredFieldIsEmpty before any map
            // access.
            if (!StringUtils.hasText(action.getCurrencyCode())) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "currencyCode");
            }
            Imdg<TordenorObjectBase> imdgDictionary = context.obtainMap("Map_Currency", TordenorObjectBase.class);
            // The code is non-null here, so Map.of cannot throw; the match is on currencyCode
            // only.
            TordenorObjectBase currency = imdgDictionary.getFirstObjectByFieldValues(Map.of("currencyCode", action.getCurrencyCode()));
            if (currency == null) {
                // No matching entry means the currency to update is unknown.
                return of(SecuritiesError.CurrencyNotFound, "currencyCode");
            }
            return empty();
        }
    };

    /**
     * Returns the prefix followed by the constant name, e.g.
     * "MmsNewValidationRule.CurrencyExists".
     */
    @Override
    public String ruleName() {
        return "MmsNewValidationRule." + name();
    }
}
