/*
 * Requires a new fixed income security request to carry a short name with at least one
 * non-whitespace character; no map lookup takes place.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.FixedIncomeSecurityNewRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum FixedIncomeNewValidationRule implements IValidationRule<ImdgValidationContext<FixedIncomeSecurityNewRequest>> {

    RequiredFieldIsNotEmpty {

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<FixedIncomeSecurityNewRequest> context) {
            FixedIncomeSecurityNewRequest action = context.getValidatedObject();
            // Null, empty and whitespace-only short names all report RequiredFieldIsEmpty for
            // "shortName".
            if (!StringUtils.hasText(action.getShortName())) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "shortName");
            }
            return empty();
        }
    };

    /**
     * Returns the prefix followed by the constant name, e.g.
     * "FixedIncomeNewValidationRule.RequiredFieldIsNotEmpty".
     */
    @Override
    public String ruleName() {
        return "FixedIncomeNewValidationRule." + name();
    }
}
