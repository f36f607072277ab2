/*
 * Builds the validators that check bank-account create, update and block requests against named
 * in-memory grid maps. Each Spring bean is a factory function. Called with one request, it makes a
 * fresh ImdgValidationContext, stores the request in it, registers grid maps taken from the
 * injected map, and wraps the context and an ordered rule array in a ValidatorImpl. Rules refer to
 * grid maps by name, and the update and block lambdas read Map_Account through the context. Every
 * name a rule uses must therefore be registered before the validator runs.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.BankAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.BankAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

/**
 * Every bean method takes the same injected map of grid instances keyed by map name. Each returns
 * a Function rather than a validator, so no request state is kept between calls.
 */
@Configuration
public class BankAccountValidationConfig {

    @Bean("bankAccountNewRequestValidator")
    public Function<BankAccountNewRequest, IValidator> bankAccountNewRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        // A new context and rule array are built on every call, which keeps one request's data
        // apart from another's; the rule lambdas below capture this context.
        return bankAccountNewRequest -> {
            final ImdgValidationContext<BankAccountNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(bankAccountNewRequest);

            // Map.get yields null for a key absent from the injected map, so a missing grid is
            // registered as null here and shows up only when a rule uses it.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Account");
            addImdg.accept("Map_BankAccount");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_ServiceStatusDictionary");
            addImdg.accept("Map_CurrencyCodeDictionary");

            // The rules run in this order: company id in Map_Company, a non-blank account number,
            // SameAccountValidationRule for the bank account type, currency in the currency
            // dictionary, the two plain required bank fields, then status in the service-status
            // dictionary.
            final IValidationRule<BankAccountNewRequest>[] rules = new IValidationRule[]{
                    IdPresentRule.instance("companyId", BankAccountNewRequest::getCompanyId, "Map_Company",
                            Company.class, AccountError.RequiredFieldEmpty,
                            AccountError.CompanyNotFound, false),
                    FieldNotBlankRequiredRule.instance("account", BankAccountNewRequest::getAccount, AccountError.RequiredFieldEmpty),
                    new SameAccountValidationRule<>(AccountType.Bank, BankAccountNewRequest::getAccount),
                    DictionaryPresentRule.instance("currency", BankAccountNewRequest::getCurrency,
                            "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound),
                    FieldRequiredRule.instance("bankIdentificationCode", BankAccountNewRequest::getBankIdentificationCode,
                            AccountError.RequiredFieldEmpty),
                    FieldRequiredRule.instance("bankName", BankAccountNewRequest::getBankName, AccountError.RequiredFieldEmpty),
                    DictionaryPresentRule.instance("status", BankAccountNewRequest::getStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),
            };

            // The validator gets the same context the rule lambdas and named lookups depend on.
            return new ValidatorImpl(context, rules);
        };
    }

    @Bean("bankAccountUpdateRequestValidator")
    public Function<BankAccountUpdateRequest, IValidator> bankAccountUpdateRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return bankAccountUpdateRequest -> {
            final ImdgValidationContext<BankAccountUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(bankAccountUpdateRequest);

            // The update registers the currency dictionary but not the service-status dictionary,
            // matching the rules below, which check currency and not status.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Account");
            addImdg.accept("Map_CurrencyCodeDictionary");
            addImdg.accept("Map_BankAccount");
            addImdg.accept("Map_Company");

            // The id must resolve to a BankAccount in Map_BankAccount. The lambda then follows
            // that record's accountId into Map_Account, so an update whose bank-account row points
            // at an accountId absent from Map_Account fails with AccountNotFound.
            final IValidationRule<BankAccountUpdateRequest>[] rules = new IValidationRule[]{
                    IdPresentRule.instance("id", BankAccountUpdateRequest::getId, "Map_BankAccount",
                            BankAccount.class, AccountError.RequiredFieldEmpty,
                            AccountError.AccountNotFound, bankAccount -> {
                                final Long accountId = bankAccount.getAccountId();
                                // This lookup by name and class works only because Map_Account was
                                // registered above; removing that registration breaks this step.
                                final Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                                final Account account = accountImdg.getSingleObjectByID(accountId);
                                if (account == null) {
                                    return AccountError.AccountNotFound;
                                }
                                // Returning null means the linked Account was found and this check
                                // adds no error.
                                return null;
                            }),
                    DictionaryPresentRule.instance("currency", BankAccountUpdateRequest::getCurrency,
                            "Map_CurrencyCodeDictionary", CurrencyCodeDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),
            };

            return new ValidatorImpl(context, rules);
        };
    }

    /**
     * The block request carries only an id, so this validator registers just the two maps needed
     * to go from bank account to account.
     */
    @Bean("bankAccountBlockRequestValidator")
    public Function<CommonIdRequest, IValidator> bankAccountBlockRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return bankAccountBlockRequest -> {
            final ImdgValidationContext<CommonIdRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(bankAccountBlockRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_BankAccount");
            addImdg.accept("Map_Account");

            // IdPresentSpecificRule lets the lambda return an EnumMessage, so these errors carry a
            // value: the missing accountId, or the account number of a blocked account.
            final IValidationRule<CommonIdRequest>[] rules = new IValidationRule[]{
                    IdPresentSpecificRule.instance("id", CommonIdRequest::getId, "Map_BankAccount",
                            BankAccount.class, AccountError.RequiredFieldEmpty,
                            AccountError.AccountNotFound, bankAccount -> {
                                final Long accountId = bankAccount.getAccountId();
                                final Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                                final Account account = accountImdg.getSingleObjectByID(accountId);
                                if (account == null) {
                                    // Example: a bank account with accountId 42 and no Account 42
                                    // in the grid gives AccountNotFound carrying 42.
                                    return new EnumMessage(AccountError.AccountNotFound, accountId);
                                }
                                // Status is compared by key against BLOCKED. An already blocked
                                // account fails with AccountNotActive and its account number, and
                                // any other status passes.
                                if (AccountStatus.BLOCKED.equalsByKey(account.getStatus())) {
                                    return new EnumMessage(AccountError.AccountNotActive, account.getAccount());
                                }
                                return null;
                            }),
            };

            return new ValidatorImpl(context, rules);
        };
    }
}
