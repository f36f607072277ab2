/*
 * Requires the object already stored under the request's id to have the active workflow status.
 * The object comes from the PresentById slot of the context, and when none is stored the rule
 * passes. A null status is reported as a missing workflowStatus field. Any other non-active status
 * is reported as an inactive instrument, named by its security symbol for a Security and by its
 * class's simple name for anything else.
 */
package ru.tordenor.clearing.securities.validation.rule;

import static ru.tordenor.platform.utils.validation.IValidationRule.empty;
import static ru.tordenor.platform.utils.validation.IValidationRule.of;

import java.util.Optional;

import ru.zennonia.classes.statics.data.security.Security;
import ru.tordenor.clearing.securities.errors.SecuritiesError;
import ru.tordenor.platform.classes.base.interfaces.WithWorkflowStatus;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правило проверяет, что существующая запись имеет workflowStatus = Active.
 *
 */
public class WorkflowStatusActv implements IValidationRule<ImdgValidationContext<WithWorkflowStatus>> {

    @Override
    public Optional<EnumMessage> validate(ImdgValidationContext<WithWorkflowStatus> context) {

        WithWorkflowStatus object = context.getStoredObject(Stored.PresentById);

        // A null status gets its own error here; without this check, the comparison below would
        // report it as inactive.
        if (object != null && object.getWorkflowStatus() == null) {
            return of(SecuritiesError.RequiredFieldIsEmpty, "workflowStatus");
        }

        if (object != null && !Status.Active.getKey().equals(object.getWorkflowStatus())) {
            // The class's simple name is the label used for stored objects that are not a
            // Security.
            String securitySymbol = object.getClass().getSimpleName();

            // Example: an inactive Security is reported with its symbol, while any other stored
            // type is reported with its class's simple name.
            if (object instanceof Security) {
                securitySymbol = ((Security) object).getSecuritySymbol();
            }
            return of(SecuritiesError.InstrumentNotActive, securitySymbol);
        }

        return empty();
    }
}
