/*
 * Requires a new equity security request to carry a short name with at least one non-whitespace
 * character; it reads nothing from the IMDG maps.
 */
package ru.tordenor.clearing.securities.validation.rule;

import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.EquitySecurityNewRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum EquityNewValidationRule implements IValidationRule<ImdgValidationContext<EquitySecurityNewRequest>> {

    RequiredFieldIsNotEmpty {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<EquitySecurityNewRequest> context) {
            EquitySecurityNewRequest action = context.getValidatedObject();
            // hasText fails for null, "" and whitespace-only values, so all of them report
            // RequiredFieldIsEmpty for "shortName".
            if (!StringUtils.hasText(action.getShortName())) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "shortName");
            }
            return empty();
        }
    };

    /**
     * Returns the prefix followed by the constant name, e.g.
     * "EquityNewValidationRule.RequiredFieldIsNotEmpty".
     */
    @Override
    public String ruleName() {
        return "EquityNewValidationRule." + name();
    }
}
