/*
 * Holds the checks run before a money market security is deleted; its single constant requires the
 * stored security to have the active workflow status. The security is taken from the PresentById
 * slot of the context. When no security is stored, the check passes, so its absence is not
 * reported here. ruleName puts the enum name in front of the constant name, which tells it apart
 * from the same-named constant in the update rules.
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;

import ru.zennonia.classes.statics.data.security.MoneyMarketSecurity;
import ru.tordenor.clearing.platform.messaging.domain.cud.securitites.MoneyMarketSecurityUpdateRequest;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum MmsDeleteValidationRule implements IValidationRule<ImdgValidationContext<MoneyMarketSecurityUpdateRequest>> {

    StatusIsActive {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<MoneyMarketSecurityUpdateRequest> context) {

            MoneyMarketSecurity mms = context.getStoredObject(Stored.PresentById);

            if (mms != null) {
                // equals is called on the non-null Active key, so a null stored status also fails
                // this test and is reported with the security symbol.
                if (!Status.Active.getKey().equals(mms.getWorkflowStatus())) {
                    return of(SecuritiesError.InstrumentNotActive, mms.getSecuritySymbol());
                }
            }

            return empty();
        }
    };

    @Override
    public String ruleName() {
        // Gives, for example, "MmsDeleteValidationRule.StatusIsActive".
        return "MmsDeleteValidationRule." + this.name();
    }
}
