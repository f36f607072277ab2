/*
 * Builds validators for creating and updating clearing accounts, using the same factory pattern as
 * the other account validators. Per request, each bean's Function makes a context holding the
 * request, registers named grid maps from the injected map, and wraps an ordered rule array in a
 * ValidatorImpl. The create validator combines reusable id, field and dictionary rules. The update
 * validator attaches lambdas to required-field rules, and these query Map_Account and Map_Company
 * through the context. Those map names must be registered first.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.ClearingAccountTypeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClearingAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClearingAccountUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class ClearingAccountValidationConfig {

    @Bean("clearingAccountNewRequestValidator")
    public Function<ClearingAccountNewRequest, IValidator> clearingAccountNewRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clearingAccountNewRequest -> {
            final ImdgValidationContext<ClearingAccountNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clearingAccountNewRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Account");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_ClearingAccount");
            addImdg.accept("Map_ClearingAccountTypeDictionary");
            addImdg.accept("Map_ServiceStatusDictionary");

            // Order: company id in Map_Company, a non-blank account number,
            // SameAccountValidationRule with the clearing account type (where the bank config
            // passes the bank type), clearing-account type in its dictionary, then status in the
            // service-status dictionary.
            final IValidationRule<ClearingAccountNewRequest>[] rules = new IValidationRule[]{
                    IdPresentRule.instance("companyId", ClearingAccountNewRequest::getCompanyId, "Map_Company",
                            Company.class, AccountError.RequiredFieldEmpty, AccountError.CompanyNotFound),
                    FieldNotBlankRequiredRule.instance("account", ClearingAccountNewRequest::getAccount, AccountError.RequiredFieldEmpty),
                    new SameAccountValidationRule<>(AccountType.Clrn, ClearingAccountNewRequest::getAccount),
                    DictionaryPresentRule.instance("clearingAccountType", ClearingAccountNewRequest::getClearingAccountType,
                            "Map_ClearingAccountTypeDictionary", ClearingAccountTypeDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound),
                    DictionaryPresentRule.instance("status", ClearingAccountNewRequest::getStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),
            };

            return new ValidatorImpl(context, rules);
        };
    }

    @Bean("clearingAccountUpdateRequestValidator")
    public Function<ClearingAccountUpdateRequest, IValidator> clearingAccountUpdateRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clearingAccountUpdateRequest -> {
            final ImdgValidationContext<ClearingAccountUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clearingAccountUpdateRequest);

            // Map_Account and Map_Company must stay registered because the lambdas below fetch
            // them by name through the context.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Account");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_ClearingAccount");
            addImdg.accept("Map_ClearingAccountTypeDictionary");

            // Each FieldRequiredRule here carries a lambda for extra checks on the field's value;
            // every lambda returns null when the value is acceptable and an AccountError
            // otherwise.
            final IValidationRule<ClearingAccountUpdateRequest>[] rules = new IValidationRule[]{
                    FieldRequiredRule.instance("account", ClearingAccountUpdateRequest::getAccount, AccountError.RequiredFieldEmpty, accountValue -> {
                        // Blank text fails with RequiredFieldEmpty before any grid query is made.
                        if (accountValue.isBlank()) {
                            return AccountError.RequiredFieldEmpty;
                        }
                        // an active clearing account with this number must exist
                        final Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                        // Three equality predicates on one builder are joined with AND: same
                        // account number, the status key of ServiceStatus.Active, and the
                        // account-type key of Clrn. An existing but inactive account, or a bank
                        // account with the same number, matches nothing.
                        final ImdgPredicateBuilder pb = accountImdg.predicateBuilder();
                        final ImdgPredicate accountValuePredicate = pb.equals("account", accountValue);
                        final ImdgPredicate accountStatusPredicate = pb.equals("status", ServiceStatus.Active.getKey());
                        final ImdgPredicate accountTypePredicate = pb.equals("accountType", AccountType.Clrn.getKey());
                        final ImdgPredicate finalPredicate = pb.and(accountValuePredicate, accountStatusPredicate, accountTypePredicate);

                        Collection<Account> accounts = accountImdg.getCollectionObjectsByPredicate(finalPredicate);
                        // Only emptiness is tested, so several matching accounts pass as well as
                        // one.
                        if (accounts.isEmpty()) {
                            return AccountError.AccountNotFound;
                        }

                        return null;
                    }),
                    FieldRequiredRule.instance("status", ClearingAccountUpdateRequest::getStatus, AccountError.RequiredFieldEmpty,
                            statusValue -> {
                                // Only status values 0, 1 and 2 are accepted; for example, 3 or -1
                                // returns WrongFieldValue.
                                if (statusValue == 0 || statusValue == 1 || statusValue == 2) {
                                    return null;
                                }

                                return AccountError.WrongFieldValue;
                            }),
                    FieldRequiredRule.instance("deal", ClearingAccountUpdateRequest::getDeal, AccountError.RequiredFieldEmpty,
                            dealValue -> {
                                // The deal value must equal the tradingCode of some company in
                                // Map_Company, and the first match is enough. Note that Map.of
                                // throws NullPointerException if given a null value.
                                final Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
                                final Company company = companyImdg.getFirstObjectByFieldValues(Map.of("tradingCode", dealValue));
                                if (company != null) {
                                    return null;
                                }

                                // No company with that trading code gives WrongFieldValue rather
                                // than CompanyNotFound.
                                return AccountError.WrongFieldValue;
                            }),
            };

            return new ValidatorImpl(context, rules);
        };
    }
}
