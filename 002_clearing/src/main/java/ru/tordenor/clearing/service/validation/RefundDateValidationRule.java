/*
 * Validates a request to change the refund date of a registry group. Fields checks the request on
 * its own. RegistriesPresent loads the group's registries from the grid and rejects the change if
 * any of them is split. It then selects the registries whose refund date currently equals their
 * settlement date, checks the new date against each one's value date, and stores the selection in
 * the context under RefundDateChangeRegistries.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryChangeRefundDateRequest;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum RefundDateValidationRule implements IValidationRule<ImdgValidationContext<RegistryChangeRefundDateRequest>> {

	Fields {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeRefundDateRequest> context) {
			RegistryChangeRefundDateRequest validatedObject = context.getValidatedObject();
			
			// Only the first missing field is reported, and refundDate is checked before groupId.
			if(validatedObject.getRefundDate() == null) {
				return of(ClearingError.WrongField, "refundDate");
			}
			
			if(validatedObject.getGroupId() == null) {
				return of(ClearingError.WrongField, "groupId");
			}
			
			return empty();
		}
	},
	
	RegistriesPresent {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<RegistryChangeRefundDateRequest> context) {
			RegistryChangeRefundDateRequest validatedObject = context.getValidatedObject();
			
			Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
			ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();			
			// Only registries in the PROC, MNG or SPLT status are loaded; the SPLT check below
			// depends on split registries being included here.
			ImdgPredicate prdct = pb.and(
					pb.equals("groupId", validatedObject.getGroupId()),
					pb.or(
							pb.equals("registryStatus", RegistryStatus.PROC.getKey()),
							pb.equals("registryStatus", RegistryStatus.MNG.getKey()),
							pb.equals("registryStatus", RegistryStatus.SPLT.getKey())
					)
			);
			Collection<Registry> group = rgsImdg.getCollectionObjectsByPredicate(prdct);

			if(group.stream().anyMatch(r -> (RegistryStatus.SPLT.equalsByKey(r.getRegistryStatus())))) {
				return of(ClearingError.RefundDateCannotBeChanged);
			}
			
			// Registries without a settlement date or value date are dropped, as are those whose
			// refund date already differs from their settlement date.
			Collection<Registry> rgss = group.stream()
					.filter(rgs -> Objects.nonNull(rgs.getSettlementDate()))
					.filter(rgs -> Objects.nonNull(rgs.getValueDate()))
					.filter(rgs -> Objects.equals(rgs.getRefundDate(), rgs.getSettlementDate()))
					.collect(Collectors.toList());

			if(rgss.size() < 1) {
				return of(ClearingError.RecordNotFound, "groupId="+validatedObject.getGroupId());
			}
			
			// The new date must be strictly after every selected value date. With a value date of
			// the 10th, a refund date of the 10th is rejected and the 11th passes.
			for(Registry rgs : rgss) {
				if (validatedObject.getRefundDate().isAfter(rgs.getValueDate())) {
					continue;
				}
				else {
					return of(ClearingError.RefundDtLessThatValueDt, "refundDate");
				}
			}

			context.storeObject(ValidationStored.RefundDateChangeRegistries, rgss);
			return empty();
		}
	};

	public String ruleName() {
		return RefundDateValidationRule.class.getSimpleName() + "." + name();
	}

}
