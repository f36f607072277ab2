/*
 * Validates a request to change a registry's status. Fields and RequestStatusValid check the
 * request itself: id and registryStatus must be present, and the status key must name a
 * RegistryStatus. RegistryCodeCheck, ContractCheck and RegistryStatusValid check the registry
 * stored under Stored.PresentById. That registry must already be stored in the same context before
 * these three run, and RegistryCodeCheck and RegistryStatusValid require it to be present.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeStatusExtractRequest;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum StatusExtractValidationRule implements IValidationRule<ImdgValidationContext<RegistryChangeStatusExtractRequest>> {
    Fields {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeStatusExtractRequest> context) {
            RegistryChangeStatusExtractRequest validatedObject = context.getValidatedObject();
            // A null id is reported first, so registryStatus is checked only once id is set.
            if (validatedObject.getId() == null) {
                return of(ClearingError.WrongField, "id");
            }
            if (TextUtil.isEmpty(validatedObject.getRegistryStatus())) {
                return of(ClearingError.WrongField, "registryStatus");
            }
            return empty();
        }
    }, RegistryCodeCheck {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeStatusExtractRequest> context) {
            Registry rgs = context.getStoredObject(Stored.PresentById);
            // The registry must match RegistryTradingParams.D__V by code. On a mismatch the
            // message joins the registry code and id, for example id 42 gives a text ending in
            // .id=42. The %d format requires the id to be an integer type.
            if (!RegistryManager.equalsByCode(RegistryTradingParams.D__V, rgs)) {
                return of(ClearingError.RgsWrongCode, "%s.id=%d".formatted(rgs.getRegistryCode(), rgs.getId()));
            }
            return empty();
        }
    }, ContractCheck {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeStatusExtractRequest> context) {
            RegistryChangeStatusExtractRequest validatedObject = context.getValidatedObject();
            // The contract is optional, and when it is absent no comparison is made.
            if (TextUtil.isEmpty(validatedObject.getContract())) {
                return empty();
            }
            Registry rgs = context.getStoredObject(Stored.PresentById);
            // Guards the stored registry, which this rule expects to have been stored by an
            // earlier rule. A missing one is reported as a wrong id.
            if (rgs == null) {
                /* не должно быть возможно*/
                log.error("PresentById check passed, yet not Stored.PresentById is present");
                return of(ClearingError.WrongField, "id");
            }
            // Objects.equals requires an exact match, including case and whitespace.
            if (!Objects.equals(rgs.getContract(), validatedObject.getContract())) {
                return of(ClearingError.WrongField, "contract");
            }
            return empty();
        }
    }, RequestStatusValid {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeStatusExtractRequest> context) {
            RegistryChangeStatusExtractRequest validatedObject = context.getValidatedObject();
            // An empty status is left for Fields to report, so this rule passes on it.
            if (TextUtil.isEmpty(validatedObject.getRegistryStatus())) {
                return empty();
            }
            // getEnumByKey gives null for a key that names no RegistryStatus, and that is the only
            // failure in this rule.
            RegistryStatus rgsStatus = IEnumKey.getEnumByKey(RegistryStatus.class, validatedObject.getRegistryStatus());
            if (rgsStatus == null) {
                return of(ClearingError.WrongField, "registryStatus");
            }
            return empty();
        }
    }, RegistryStatusValid {

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeStatusExtractRequest> context) {
            Registry rgs = context.getStoredObject(Stored.PresentById);
            RegistryStatus status = IEnumKey.getEnumByKey(RegistryStatus.class, rgs.getRegistryStatus());
            // Only a registry already in OK status is rejected. Any other status passes, including
            // one that maps to no RegistryStatus.
            if (RegistryStatus.OK.equals(status)) {
                return of(ClearingError.ObligationsAlreadyCalculated);
            }
            return empty();
        }
    };

    private static final Logger log = LoggerFactory.getLogger(StatusExtractValidationRule.class);

    /**
     * Builds names such as StatusExtractValidationRule.Fields from the class literal, which avoids
     * the empty simple name of a constant's anonymous body class.
     */
    public String ruleName() {
        return StatusExtractValidationRule.class.getSimpleName() + "." + name();
    }
}
