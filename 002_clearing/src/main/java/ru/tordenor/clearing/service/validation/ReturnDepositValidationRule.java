/*
 * Validates a request to return a deposit from the registry already stored in the context under
 * Stored.PresentById. The rules check that registry's code, its company's clearing category and
 * the requested balance, then look for a DM registry on the same company and contract. For
 * category V companies, CategoryCheck stores an OM_T registry, which Dm_Check then uses in place
 * of the original. Dm_Check stores any matching DM registry that is not yet in status OK.
 */
package ru.tordenor.clearing.service.validation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;

import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.RegistryReturnDepositRequest;
import ru.tordenor.clearing.service.registry.RegistryManager;
import ru.tordenor.platform.enumeration.ClearingCategory;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.Stored;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.text.TextUtil;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum ReturnDepositValidationRule implements IValidationRule<ImdgValidationContext<RegistryReturnDepositRequest>> {

	RgsWronCodeCheck {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<RegistryReturnDepositRequest> context) {
			Registry rgs = context.getStoredObject(Stored.PresentById);
			
			// Only registries matching the TM_T code may have their deposit returned.
			if(!RegistryManager.equalsByCode(RegistryTradingParams.TM_T, rgs)) {
				return of(ClearingError.RgsWrongCode, "{}.id={}", rgs.getRegistryCode(), rgs.getId());
			}
			
			return empty();
		}
	},
	
	CategoryCheck {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<RegistryReturnDepositRequest> context) {
			Registry rgs = context.getStoredObject(Stored.PresentById);
			
			Imdg<ClearingMemberCategory> ctgImdg = context.obtainMap("Map_ClearingMemberCategory",
					ClearingMemberCategory.class);
			
			Collection<ClearingMemberCategory> category = ctgImdg.getCollectionObjectsBySQL("companyId = %d".formatted(rgs.getCompanyId()));
			
			Optional<ClearingCategory> ctgr = category.stream()
					.map(c -> IEnumKey.getEnumByKey(ClearingCategory.class, c.getClearingMemberCategory()))
					.filter(c -> (ClearingCategory.V.equals(c) || ClearingCategory.I.equals(c)))
					.findFirst();

			if(ctgr.isEmpty()) {
				return of(ClearingError.CategoryNotFound, "I/V", rgs.getCompanyId());
			}
			
			if(ctgr.get().equals(ClearingCategory.V)) {
				Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
				ImdgPredicateBuilder pb = rgsImdg.predicateBuilder();			
				ImdgPredicate prdct = pb.and(
						pb.equals("groupId", rgs.getGroupId()),
						pb.equals("contract", rgs.getContract())
				);
				Collection<Registry> group = rgsImdg.getCollectionObjectsByPredicate(prdct);
				
				Optional<Registry> om_t = group.stream()
						.filter((r)-> r.getSettlementDate() != null)
						.filter((r)-> r.getValueDate() != null)
						.filter((r)-> r.getSettlementDate().isAfter(r.getValueDate()))
						.filter((r)-> RegistryManager.equalsByCode(RegistryTradingParams.OM_T, r))
						.findFirst();
				
				if(om_t.isEmpty()) {
					return of(ClearingError.RecordNotFound, "OM*T.groupId=%d".formatted(rgs.getGroupId()));
				}

				context.storeObject(ValidationStored.ReturnDepositOm_t, om_t.get());
			}

			return empty();
		}
	},
	
	BalanceCheck {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<RegistryReturnDepositRequest> context) {
			Registry rgs = context.getStoredObject(Stored.PresentById);
			
			RegistryReturnDepositRequest request = context.getValidatedObject();
			
			// The balance must be non-negative and no larger than the registry's balance. With a
			// registry balance of 100, a request of 100 passes and 100.01 fails.
			if(request.getBalance() == null || request.getBalance().compareTo(BigDecimal.ZERO) < 0) {
				return of(ClearingError.WrongField, "balance");
			}
			if(request.getBalance().compareTo(rgs.getBalance()) > 0) {
				return of(ClearingError.IdentifiedFundsExceedObligations);
			}
			
			return Optional.empty();
		}
	},
	
	Dm_Check {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<RegistryReturnDepositRequest> context) {
			// Uses the OM_T registry stored by CategoryCheck if there is one, and otherwise falls
			// back to the registry stored by id.
			Registry rgs = context.getStoredObject(ValidationStored.ReturnDepositOm_t);
			
			if(rgs == null) {
				rgs = context.getStoredObject(Stored.PresentById);
			}
			
			Imdg<Registry> rgsImdg = context.obtainMap("Map_Registry", Registry.class);
			
			// A registry with no contract has no DM registry to look for, so the check passes.
			if(TextUtil.isEmpty(rgs.getContract())) {
				return empty();
			}
			
			RegistryTradingParams rgsCode;
			// A registry matching TM_T is paired with DM_X, and any other registry with DM_T.
			if(RegistryManager.equalsByCode(RegistryTradingParams.TM_T, rgs)) {
				rgsCode = RegistryTradingParams.DM_X;
			}
			else {
				rgsCode = RegistryTradingParams.DM_T;
			}
			
			// quotes in the contract are doubled so the value stays a single string literal
			String sqlCondition = "(%s) and companyId = %d and contract = '%s'".formatted(
					RegistryCodeSqlBuilder.getInstance(rgsCode).build(),
					rgs.getCompanyId(),
					rgs.getContract().replace("'", "''")
			);
			
			Registry dm__ = rgsImdg.getFirstObjectBySQL(sqlCondition);
			
			// A DM registry in status OK means the obligations are already calculated, so the
			// return is refused. A DM registry in any other status is kept under
			// ReturnDepositDm__.
			if(dm__ != null && RegistryStatus.OK.equalsByKey(dm__.getRegistryStatus())) {
				return of(ClearingError.ObligationsAlreadyCalculated);
			}
			
			if(dm__ != null) {
				context.storeObject(ValidationStored.ReturnDepositDm__, dm__);
			}

			return empty();
		}
	};
	
	
	public String ruleName() {
		return ReturnDepositValidationRule.class.getSimpleName() + "." + name();
	}
	
}
