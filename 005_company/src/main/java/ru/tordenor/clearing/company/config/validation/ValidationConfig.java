/*
 * Builds the shared lookup of named in-memory data grid maps that validators read, and the helper
 * that resolves validation messages. Each map is fetched once from the ImdgProvider by name and
 * entity class when the bean is created. Validator beans such as those in
 * SettlementHousePropertiesValidationConfig take this lookup as a parameter and copy the maps they
 * need, by the same names, into their own per-request context.
 */
package ru.tordenor.clearing.company.config.validation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.company.ClearingMemberCategory;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanyRoleSet;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.company.SettlementHouseProperties;
import ru.zennonia.classes.statics.data.company.relation.Relation;
import ru.zennonia.classes.statics.data.profile.Contact;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.platform.dictionary.AllowedDictionary;
import ru.zennonia.platform.dictionary.ClearingCategoryDictionary;
import ru.zennonia.platform.dictionary.CompanyRoleDictionary;
import ru.zennonia.platform.dictionary.CompanySymbolDictionary;
import ru.zennonia.platform.dictionary.ContactTypeDictionary;
import ru.zennonia.platform.dictionary.CorporationSoleTypeDictionary;
import ru.zennonia.platform.dictionary.CountryCodeDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.DocumentTypeDictionary;
import ru.zennonia.platform.dictionary.LegalKindDictionary;
import ru.zennonia.platform.dictionary.OrganizationTypeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.zennonia.platform.dictionary.WorkflowStatusDictionary;
import ru.tordenor.clearing.validation.common.ValidationHelper;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.enumeration.IMessageResolver;

@Configuration
public class ValidationConfig {

	/**
	 * Keys are the map names that validators pass to context.addImdg and obtainMap. A name that is
	 * not put here makes imdgForValidation.get return null in a validator, so a new map used by a
	 * rule must also be registered in this method.
	 */
	@Bean("imdgForValidation")
	public Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation( ImdgProvider imdgProvider ) {
		// A plain HashMap filled once here; the validators shown only call get on it.
		Map<String, Imdg<? extends TordenorObjectBase>> imdg = new HashMap<>();
		// The raw Class cast is needed because Class<? extends TordenorObjectBase> does not match the
		// provider's type parameter fixed to TordenorObjectBase.
		BiConsumer<String, Class<? extends TordenorObjectBase>> addImdg =
				(s, aClass) -> imdg.put( s, imdgProvider.<TordenorObjectBase>getImdg(s, (Class) aClass) );

		// Each call pairs a map name with the entity class stored in it, and rules pass the same
		// class to obtainMap when reading the map, for example Map_Company with Company.
		addImdg.accept( "Map_Company", Company.class);
		addImdg.accept( "Map_ClearingMemberCategory", ClearingMemberCategory.class);
		addImdg.accept( "Map_ClearingCategoryDictionary", ClearingCategoryDictionary.class);
		addImdg.accept( "Map_ProfileDocument", ProfileDocument.class);
		addImdg.accept( "Map_DocumentTypeDictionary", DocumentTypeDictionary.class);
		addImdg.accept( "Map_ContactTypeDictionary", ContactTypeDictionary.class);
		addImdg.accept( "Map_Contact", Contact.class);
		addImdg.accept( "Map_Relation", Relation.class);
		addImdg.accept( "Map_CompanyRoleSet", CompanyRoleSet.class);
		addImdg.accept( "Map_CompanyRoleDictionary", CompanyRoleDictionary.class);
		addImdg.accept( "Map_ServiceStatusDictionary", ServiceStatusDictionary.class);
		addImdg.accept( "Map_WorkflowStatusDictionary", WorkflowStatusDictionary.class);
		addImdg.accept( "Map_CompanySymbols", CompanySymbols.class);
		addImdg.accept( "Map_CompanySymbolDictionary", CompanySymbolDictionary.class);
		addImdg.accept( "Map_CorporationSoleTypeDictionary", CorporationSoleTypeDictionary.class);
		addImdg.accept( "Map_CountryCodeDictionary", CountryCodeDictionary.class);
		addImdg.accept( "Map_AllowedDictionary", AllowedDictionary.class);
		addImdg.accept( "Map_LegalKindDictionary", LegalKindDictionary.class);
		addImdg.accept( "Map_OrganizationTypeDictionary", OrganizationTypeDictionary.class);
		addImdg.accept( "Map_ClientCode", ClientCode.class);
		addImdg.accept( "Map_Account", Account.class);
		addImdg.accept( "Map_TradingClearingRegistry", TradingClearingRegistry.class);

		// These two maps are the ones the settlement house property validators need beyond the
		// company maps above: existing records for the id and duplicate checks, and the currency
		// dictionary for the currencyCode rule.
		addImdg.accept( "Map_SettlementHouseProperties", SettlementHouseProperties.class);
		addImdg.accept( "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class);

		return imdg;
	}

	/**
	 * Exposed under the name validationHelper so it can be injected by that name; the resolver
	 * comes from whatever IMessageResolver bean the context holds.
	 */
	@Bean("validationHelper")
	public ValidationHelper validationHelper( IMessageResolver messageResolver ) {
		return new ValidationHelper( messageResolver );
	}
}
