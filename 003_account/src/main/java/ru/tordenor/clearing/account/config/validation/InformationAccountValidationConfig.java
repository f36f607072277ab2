/*
 * Spring configuration that registers a factory bean for new information account requests. Each
 * call binds a fresh context to the request, registers six IMDG maps by name, and returns a
 * validator with six rules. Together they require an existing company whose workflow status is
 * Active, a non-blank account number, status, account type and currency values found in their
 * dictionaries, and no INFO account with the same number in status Active, Reopened or Appl in
 * Map_Account.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.AccountTypeDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.InformationAccountNewRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class InformationAccountValidationConfig {
	@Bean("informationAccountNewRequestValidator")
	public Function<InformationAccountNewRequest, IValidator> informationAccountNewRequestValidator(
			Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation
	) {
		// A new context is built on every call, so the object under validation is never shared
		// between requests.
		return informationAccountNewRequest -> {
			ImdgValidationContext<InformationAccountNewRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(informationAccountNewRequest);

			Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
			addImdg.accept("Map_Company");
			addImdg.accept("Map_InformationAccount");
			addImdg.accept("Map_ServiceStatusDictionary");
			addImdg.accept("Map_AccountTypeDictionary");
			addImdg.accept("Map_CurrencyCodeDictionary");
			// Map_Account is read by SameAccountValidationRule through obtainMap, so without this
			// entry the duplicate check has no map to query.
			addImdg.accept("Map_Account");

			// Currency is the only dictionary rule here given null instead of RequiredFieldEmpty
			// as its empty-field error, while status and account type pass RequiredFieldEmpty.
			return new ValidatorImpl(context,

					IdPresentRule.instance("companyId",
							InformationAccountNewRequest::getCompanyId,
							"Map_Company", Company.class,
							AccountError.RequiredFieldEmpty, AccountError.CompanyNotFound,
							company -> {
								// Runs after the company is found: any workflow status whose key
								// is not Active, for example a suspended company, yields
								// CompanyNotActive, while returning null reports no error.
								if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus())) {
									return AccountError.CompanyNotActive;
								}
								return null;
							}
					),

					FieldNotBlankRequiredRule.instance("account",
							InformationAccountNewRequest::getAccount,
							AccountError.RequiredFieldEmpty),

					DictionaryPresentRule.instance("status", InformationAccountNewRequest::getStatus,
							"Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
							AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound,
							false),

					DictionaryPresentRule.instance("accountType", InformationAccountNewRequest::getAccountType,
							"Map_AccountTypeDictionary", AccountTypeDictionary.class,
							AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound,
							false),

					DictionaryPresentRule.instance("currency", InformationAccountNewRequest::getCurrency,
							"Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
							null, AccountError.DictionaryNotFound,
							false),
					new SameAccountValidationRule<>(AccountType.Info, InformationAccountNewRequest::getAccount)
			);

		};
	}
}
