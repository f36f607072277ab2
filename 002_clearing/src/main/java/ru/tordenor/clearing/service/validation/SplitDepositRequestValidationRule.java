/*
 * Validates a request to split a deposit by contract. PositiveAmount requires an outbound amount
 * above zero. CrossvalidateByRegistry finds registries for this exact contract with the allowed
 * status, designation and unit, and keeps those whose value date is before their settlement date.
 * It stores that list under RegistrysByContract and checks the O-designated registry against the
 * request's amount and refund date. LoadContractIndexes looks at every contract that shares the
 * part before '~' and stores the highest numeric suffix under SplitDepositMaxNumber.
 * CrossvalidateByRegistry compares against outboundAmount, so it expects PositiveAmount to have
 * passed first.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistrySplitDepositActionRequest;
import ru.tordenor.platform.enumeration.RegistryDesignation;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryUnit;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum SplitDepositRequestValidationRule implements IValidationRule<ImdgValidationContext<RegistrySplitDepositActionRequest>> {

    PositiveAmount {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistrySplitDepositActionRequest> context) {
            var request = context.getValidatedObject();
            if (request.getOutboundAmount() == null) {
                return of(ClearingError.RequiredFieldEmpty, "outboundAmount");
            }
            // compareTo ignores scale, so 0.00 fails as well. For example, 0.01 passes and -5
            // fails with WrongFieldValue.
            if (request.getOutboundAmount().compareTo(BigDecimal.ZERO) <= 0) {
                return of(ClearingError.WrongFieldValue, "outboundAmount");
            }
            return empty();
        }
    }, CrossvalidateByRegistry {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<RegistrySplitDepositActionRequest> context) {
            final var request = context.getValidatedObject();
            final Imdg<Registry> registryImdg = context.<Registry>obtainMap("Map_Registry", Registry.class);

            ImdgPredicate query;

            ImdgPredicateBuilder prdBldr = registryImdg.predicateBuilder();
            // The status group and the designation group each OR two keys. Both groups are ANDed
            // with unit T and an exact contract match.
            query = prdBldr.and(
                    prdBldr.or(
                            prdBldr.equals("registryStatus", RegistryStatus.PROC.getKey()),
                            prdBldr.equals("registryStatus", RegistryStatus.MNG.getKey())
                    ),
                    prdBldr.or(
                            prdBldr.equals("registryDesignation", RegistryDesignation.O.getKey()),
                            prdBldr.equals("registryDesignation", RegistryDesignation.T.getKey())
                    ),
                    prdBldr.equals("registryUnit", RegistryUnit.T.getKey()),
                    prdBldr.equals("contract", request.getContract())
            );

            Collection<Registry> registrys = registryImdg.getCollectionObjectsByPredicate(query);

            // Registries missing either date are dropped, as are those whose value date equals or
            // follows the settlement date.
            registrys = registrys.stream()
                    .filter(r -> r.getValueDate() != null && r.getSettlementDate() != null
                            && r.getValueDate().isBefore(r.getSettlementDate()))
                    .collect(Collectors.toList());

            // findAny picks an arbitrary O registry when several remain. T registries appear only
            // in the stored list.
            var registryO = registrys.stream()
                    .filter(r -> RegistryDesignation.O.equalsByKey(r.getRegistryDesignation()))
                    .findAny().orElse(null);

            log.trace("Found registry {}. Crossvalidate for {}", registrys, registryO);
            if (registryO == null) {
                log.debug("Registry not found by query \"{}\" and valueDate < settlementDate", query);
                return of(ClearingError.TCRegistryNotFound, request.getContract());
            }
            // The whole filtered list, T registries included, is stored before the balance and
            // date checks. It therefore stays in the context even when those checks fail.
            context.storeObject(ValidationStored.RegistrysByContract, registrys);
            var regBalance = registryO.getBalance();
            // The balance must be strictly greater than the requested amount. With balance 100 and
            // outboundAmount 100 the rule fails with BalanceInsufficient, and a null balance fails
            // too.
            if (regBalance == null || regBalance.compareTo(request.getOutboundAmount()) <= 0) {
                log.trace("Registry[{}] balance={} < OutboundAmount {}", registryO.getId(), regBalance, request.getOutboundAmount());
                return Optional.of(new EnumMessage(ClearingError.BalanceInsufficient, request.getContract()));
            }
            // Fails when the registry's refund date is earlier than the request's. Equal dates
            // pass.
            if (registryO.getRefundDate().isBefore(request.getRefundDate())) {
                log.trace("Registry[{}].RefundDate={} but request RefundDate={}", registryO.getId(), registryO.getRefundDate(), request.getRefundDate());
                return Optional.of(new EnumMessage(ClearingError.WrongFieldValue, "RefundDate"));
            }
            return empty();
        }
    }, LoadContractIndexes {

        @Override
        public Optional<EnumMessage> validate(final ImdgValidationContext<RegistrySplitDepositActionRequest> context) {
            final Imdg<Registry> registryImdg = context.<Registry>obtainMap("Map_Registry", Registry.class);
            var validatedObject = context.getValidatedObject();
            var contract = validatedObject.getContract();
            // An empty contract is the only failure in this rule. Every other path stores a number
            // and passes.
            if (TextUtil.isEmpty(contract)) {
                return of(ClearingError.WrongField, "contract");
            }
            int i = contract.indexOf("~");
            // Without '~' there is no numbered family of contracts, so 0 is stored and the rule
            // passes without a query.
            if (i == -1) {
                /* Если нет "~", то нет смысла продолжать */
                context.storeObject(ValidationStored.SplitDepositMaxNumber, 0);
                return empty();
            }
            var cntrSrch = contract.substring(0, i);
            ImdgPredicateBuilder pb = registryImdg.predicateBuilder();
            // Uses the same filter as the cross-check, but the contract is matched by a regex on
            // the prefix plus '~'. Pattern.quote makes every character of the prefix match
            // literally.
            ImdgPredicate allContracts = pb.and(
                    pb.or(
                            pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
                            pb.equals("registryStatus", RegistryStatus.MNG.getKey())
                    ),
                    pb.or(
                            pb.equals("registryDesignation", RegistryDesignation.O.getKey()),
                            pb.equals("registryDesignation", RegistryDesignation.T.getKey())
                    ),
                    pb.equals("registryUnit", RegistryUnit.T.getKey()),
                    pb.regex("contract", Pattern.quote(cntrSrch + "~") + ".*")
            );
            final Collection<Registry> rgss = registryImdg.getCollectionObjectsByPredicate(allContracts);
            // Trace for contract ABC~3: the prefix is ABC, and contracts ABC~1, ABC~7 and ABC~x
            // give suffixes 1, 7 and x. The x fails Integer.valueOf and is dropped, so 7 is
            // stored. The suffix is taken after the last '~', so ABC~2~5 gives 5.
            Integer maxContractNumber = rgss.stream()
                    .map(Registry::getContract)
                    .filter(c -> c.startsWith(cntrSrch + "~"))
                    .map(c -> c.substring(c.lastIndexOf("~") + 1))
                    .flatMap(number -> {
                        try {
                            return Stream.of(Integer.valueOf(number));
                        } catch (NumberFormatException e) {
                            return Stream.empty();
                        }
                    }).max(Integer::compareTo)
                    .orElse(0);
            // Zero also results when every suffix is non-numeric or the largest suffix is 0. The
            // rule still passes and stores 0.
            if (maxContractNumber == 0) {
                log.warn("contract {} contains '~' but no maximum number was extracted", contract);
            }
            context.storeObject(ValidationStored.SplitDepositMaxNumber, maxContractNumber);
            return empty();
        }
    };

    private final static Logger log = LoggerFactory.getLogger(SplitDepositRequestValidationRule.class);

    @Override
    public String ruleName() {
        // getDeclaringClass is needed because every constant has a body and so is an anonymous
        // subclass whose simple name is empty.
        return this.getDeclaringClass().getSimpleName() + "." + name();
    }
}
