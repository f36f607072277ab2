/*
 * Holds the checks run on a request to create a money market security; its single constant
 * requires a short name. Only the request itself is read, so no stored data has to be in the
 * context. ruleName joins the enum name and the constant name, giving
 * "MmsNewValidationRule.RequiredFieldIsNotEmpty".
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityNewRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum MmsNewValidationRule implements IValidationRule<ImdgValidationContext<MoneyMarketSecurityNewRequest>> {

    RequiredFieldIsNotEmpty {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<MoneyMarketSecurityNewRequest> context) {

            MoneyMarketSecurityNewRequest action = context.getValidatedObject();

            // hasText rejects null, "" and whitespace-only names such as "  ". Each of these is
            // reported with the field name shortName as the argument.
            if (!StringUtils.hasText(action.getShortName())) {
                return of(SecuritiesError.RequiredFieldIsEmpty, "shortName");
            }

            return empty();
        }
    };

    @Override
    public String ruleName() {
        return "MmsNewValidationRule." + this.name();
    }
}
