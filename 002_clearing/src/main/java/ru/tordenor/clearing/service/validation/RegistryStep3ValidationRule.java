/*
 * Four checks that a registry's company, account and trading clearing registry are able to take
 * part in clearing; each returns an empty Optional or one error. Each rule reads its record from a
 * grid map using the id on the registry and accepts only an active status. ClearingAvailable also
 * stores the matched service relation under RegistryValidationStored.Relation.
 */
package ru.tordenor.clearing.service.validation;

import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.clearing.error.ClearingError;
import ru.tordenor.platform.enumeration.Section;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum RegistryStep3ValidationRule implements IValidationRule<ImdgValidationContext<Registry>> {

	ClearingAvailable {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<Registry> context) {
			Registry validatedObject = context.getValidatedObject();
			
			// Without a company no relation can be looked up, so the registry is rejected with
			// only its section in the message.
			if (validatedObject.getCompanyId() == null) {
				return of(ClearingError.ClearingUnavailableForCompany, validatedObject.getSection());
			}

			Imdg<Relation> relationImdg = context.obtainMap("Map_Relation", Relation.class);
			
			String section = validatedObject.getSection();
			// Registries in the CURR section are served by the MKR relation, so the lookup uses
			// the MKR key. The error below still reports the registry's own section.
			Section sctn = IEnumKey.getEnumByKey(Section.class, validatedObject.getSection());
			if(Section.CURR.equals(sctn)) {
				section = Section.MKR.getKey();
			}
			
			Relation relation = relationImdg.getFirstObjectByFieldValues(Map.of(
					"consumerId", validatedObject.getCompanyId(),
					"service", section
					)
			);
			// A relation counts only when its service status is Active or Reopened; any other
			// status is rejected the same way as a missing relation.
			if (relation == null || !(ServiceStatus.Active.equalsByKey(relation.getServiceStatus()) || ServiceStatus.Reopened.equalsByKey(relation.getServiceStatus()))) {
				return of(ClearingError.ClearingUnavailableForCompany, validatedObject.getSection(), validatedObject.getCompanyId());

			}
			context.storeObject(RegistryValidationStored.Relation, relation);
			return empty();
		}
	},

	AccountActive {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<Registry> context) {
			Registry validatedObject = context.getValidatedObject();
			
			Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
			
			// The account id is formatted into an SQL condition, and the first match must have
			// status Active or Reopened.
			Account account = accountImdg.getFirstObjectBySQL("id = %d".formatted(validatedObject.getAccountId()));
			if(account == null || !IEnumKey.contains(account.getStatus(), ServiceStatus.Active, ServiceStatus.Reopened)) {
				return of(ClearingError.AccountNotActive, validatedObject.getAccountId());
			}
			return empty();
		}
	},

	CompanyActive {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<Registry> context) {
			Registry validatedObject = context.getValidatedObject();
			
			Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
			
			// A null company id is rejected before the SQL condition is built.
			if (validatedObject.getCompanyId() == null) {
				return of(ClearingError.CompanyNotActive, validatedObject.getCompanyId());
			}
			
			Company company = companyImdg.getFirstObjectBySQL("id = %d".formatted(validatedObject.getCompanyId()));
			// Companies are judged by workflow status, and unlike accounts and relations only
			// Active passes.
			if(company == null || !WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
				return of(ClearingError.CompanyNotActive, validatedObject.getCompanyId());
			}
			return empty();
		}
	},

	TradingClearingRegistryActive {
		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<Registry> context) {
			Registry validatedObject = context.getValidatedObject();
			
			// A null registry id is rejected before it is concatenated into the query.
			if(validatedObject.getTradingClearingRegistryId() == null) {
				return of(ClearingError.TradingClearingRegistryNotActive, validatedObject.getTradingClearingRegistryId());
			}
			
			Imdg<TradingClearingRegistry> tradingClearingRegistryImdg = context.obtainMap("Map_TradingClearingRegistry",
					TradingClearingRegistry.class);
			
			TradingClearingRegistry tcr = tradingClearingRegistryImdg.getFirstObjectBySQL("id = " + validatedObject.getTradingClearingRegistryId());
			
			if(tcr == null || !(ServiceStatus.Active.equalsByKey(tcr.getStatus()) || ServiceStatus.Reopened.equalsByKey(tcr.getStatus()))) {
				return of(ClearingError.TradingClearingRegistryNotActive, validatedObject.getTradingClearingRegistryId());
			}
			return empty();
		}
	};
	
	/**
	 * For example, RegistryStep3ValidationRule.AccountActive.
	 */
	public String ruleName() {
		return RegistryStep3ValidationRule.class.getSimpleName() + "." + name();
	}
}
