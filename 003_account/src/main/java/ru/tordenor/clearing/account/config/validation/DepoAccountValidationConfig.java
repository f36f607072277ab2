/*
 * Spring configuration that registers a factory bean for new depo account requests. Each call
 * binds a fresh validation context to the request, registers four IMDG maps taken by name from the
 * injected map, and returns a validator holding five rules. The rules cover the company id
 * existing in Map_Company, a non-blank account number, no existing depo account with that number
 * in status Active, Reopened or Appl, a set depo account type, and a status found in the service
 * status dictionary.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.DepoAccountNewRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class DepoAccountValidationConfig {

	/**
	 * The bean is a function rather than a validator, so each request gets its own context while
	 * the injected IMDG map is shared by all calls.
	 */
	@Bean("depoAccountNewRequestValidator")
	public Function<DepoAccountNewRequest, IValidator> depoAccountNewRequestValidator(
			Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation
	) {
		return depoAccountNewRequest -> {
			ImdgValidationContext<DepoAccountNewRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(depoAccountNewRequest);

			// The key is the name used both to look up the injected map and to register it in the
			// context; Map.get yields null for an absent key, and that null is passed on as is.
			Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
			addImdg.accept("Map_Company");
			addImdg.accept("Map_Account");
			addImdg.accept("Map_DepoAccount");
			addImdg.accept("Map_ServiceStatusDictionary");
			// SameAccountValidationRule is given the Depo key, so only accounts of that type count
			// as duplicates; it reads Map_Account, which is why that map is registered above.
			return new ValidatorImpl(context,
					IdPresentRule.instance("companyId", DepoAccountNewRequest::getCompanyId,
							"Map_Company", Company.class,
							AccountError.RequiredFieldEmpty, AccountError.CompanyNotFound),

					FieldNotBlankRequiredRule.instance("account", DepoAccountNewRequest::getAccount,
							AccountError.RequiredFieldEmpty),

					new SameAccountValidationRule<>(AccountType.Depo, DepoAccountNewRequest::getAccount),

					FieldRequiredRule.instance("depoAccountType", DepoAccountNewRequest::getDepoAccountType,
							AccountError.RequiredFieldEmpty),

					DictionaryPresentRule.instance("status", DepoAccountNewRequest::getStatus,
							"Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
							AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound,
							false)
			);
		};
	};

}
