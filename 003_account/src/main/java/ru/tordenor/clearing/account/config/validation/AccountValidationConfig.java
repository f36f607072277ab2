/*
 * Supplies validator factories for correspondent-account requests to create, update and block.
 * Each bean returns a function that builds a fresh ImdgValidationContext for one request. The
 * function registers the IMDG maps its rules read by name from the injected map, then returns a
 * ValidatorImpl over an ordered list of rules. Creation checks the company, the account value
 * against active accounts, the status and type dictionaries, the currency and a same-account rule.
 * Update checks that the account and company exist and that status and type are dictionary
 * entries. Block checks that the account exists and is not already blocked.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.AccountTypeDictionary;
import ru.zennonia.platform.dictionary.CurrencyCodeDictionary;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.CorrespondentAccountUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.FieldRequiredSpecificRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.imdg.validation.rule.CurrencyCodeValidationRule;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class AccountValidationConfig
{
    /**
     * Создание объекта валидации запроса на создание нового кор счета
     *
     * - companyId NOT NULL, компания должна существовать - status NOT NULL, справочник - accountType NOT NULL, справочник, допустимые значения
     * Corr(Корреспондентский) и Info(Информационный) - account обязателен, кроме Info счета, и не должен совпадать с активным счетом
     */
    @Bean("correspondentAccountNewRequestValidator")
    public Function<CorrespondentAccountNewRequest, IValidator> correspondentAccountNewRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation)
    {
        // The bean is a factory: callers apply it to a request and then run the returned
        // validator, so nothing is read from the IMDG until then.
        return (correspondentAccountNewRequest) ->
        {
            ImdgValidationContext<CorrespondentAccountNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(correspondentAccountNewRequest);

            // Each map a rule reads by name must be registered here, because the rules get their
            // maps from the context rather than from the injected map.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_ServiceStatusDictionary");
            addImdg.accept("Map_AccountTypeDictionary");
            addImdg.accept("Map_CurrencyCodeDictionary");
            addImdg.accept("Map_Currency");

            // Rules are passed to ValidatorImpl in this order: company, account, status, account
            // type, currency dictionary, currency code, then the same-account rule given the Corr
            // type and the account getter. The currency dictionary rule passes null as its
            // empty-field error code.
            return new ValidatorImpl(context,
                    IdPresentRule.instance("companyId", CorrespondentAccountNewRequest::getCompanyId, "Map_Company", Company.class, AccountError.RequiredFieldEmpty,
                                           AccountError.CompanyNotFound),

                    FieldRequiredSpecificRule.instance("account", CorrespondentAccountNewRequest::getAccount, AccountError.AccountFieldNotSet, false,
                                                       (String accountValue) ->
                                                       {
                                                           // A blank or null account is allowed only for an
                                                           // Info account. The type is read from the validated
                                                           // request in the context, not from the value being
                                                           // checked.
                                                           if ((accountValue == null || accountValue.isBlank()) &&
                                                                   AccountType.Info.equalsByKey(context.getValidatedObject().getAccountType()))
                                                           {
                                                               // Null means accepted: for example, type Info with
                                                               // account "  " passes this rule.
                                                               return null;
                                                           }
                                                           
                                                           // Any other type with a blank or null account gets
                                                           // AccountFieldNotSet, naming the field "account";
                                                           // for example, type Corr with account "".
                                                           if (accountValue == null || accountValue.isBlank())
                                                           {
                                                               return new EnumMessage(AccountError.AccountFieldNotSet, new Object[]
                                                               {
                                                                       "account"
                                                               });
                                                           }
                                                           
                                                           // A filled value must not equal the account of any
                                                           // account whose status equals the ACTIVE key. For
                                                           // value X1, an ACTIVE account X1 yields
                                                           // AccountAlreadyExist with argument X1. If the only
                                                           // account X1 is BLOCKED, the result is null.
                                                           Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                                                           ImdgPredicateBuilder pb = accountImdg.predicateBuilder();
                                                           ImdgPredicate accountValuePredicate = pb.equals("account", accountValue);
                                                           // Status is matched against the enum's key, so
                                                           // stored accounts are expected to hold that key
                                                           // value.
                                                           ImdgPredicate accountStatusPredicate = pb.equals("status", AccountStatus.ACTIVE.getKey());
                                                           ImdgPredicate finalPredicate = pb.and(accountValuePredicate, accountStatusPredicate);

                                                           Collection<Account> accounts = accountImdg.getCollectionObjectsByPredicate(finalPredicate);
                                                           if (accounts.isEmpty())
                                                           {
                                                               return null;
                                                           }
                                                           else
                                                           {
                                                               // The first found account's value becomes the
                                                               // message argument. Every match has the requested
                                                               // value, so it equals accountValue.
                                                               return new EnumMessage(AccountError.AccountAlreadyExist, new Object[]
                                                               {
                                                                       accounts.stream().findFirst().get().getAccount()
                                                               });
                                                           }
                                                       }),

                    DictionaryPresentRule.instance("status", CorrespondentAccountNewRequest::getStatus, "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                                                   AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),

                    DictionaryPresentRule.instance("accountType", CorrespondentAccountNewRequest::getAccountType, "Map_AccountTypeDictionary",
                                                   AccountTypeDictionary.class, AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, accountType ->
                                                   {
                                                       // The type must be a known dictionary entry and,
                                                       // among those, Corr or Info; any other type, such as
                                                       // Depo, gives WrongFieldValue.
                                                       if (IEnumKey.contains(accountType.getCode(), AccountType.Corr, AccountType.Info))
                                                       {
                                                           return null;
                                                       } else
                                                       {
                                                           return AccountError.WrongFieldValue;
                                                       }
                                                   }).withMessageDecorator((causeEmpty, errorCode, fieldName, fieldValue) ->
                    {
                        // The decorator picks the message format by error code. WrongFieldValue
                        // uses FIELD_NOT_FOUND_DECORATOR_1, and every other code, including the
                        // empty and dictionary-missing ones, uses
                        // DICTIONARY_NOT_FOUND_DECORATOR_2.
                        if (errorCode == AccountError.WrongFieldValue)
                        {
                            return DictionaryPresentRule.FIELD_NOT_FOUND_DECORATOR_1.decorator(causeEmpty, errorCode, fieldName, fieldValue);
                        }
                        else
                        {
                            return DictionaryPresentRule.DICTIONARY_NOT_FOUND_DECORATOR_2.decorator(causeEmpty, errorCode, fieldName, fieldValue);
                        }
                    }),
                    DictionaryPresentRule.instance("currency",
                                                    CorrespondentAccountNewRequest::getCurrency,
                                                    "Map_CurrencyCodeDictionary",
                                                    CurrencyCodeDictionary.class,
                                                    null,
                                                    AccountError.DictionaryNotFound,
                                                    false),

                    CurrencyCodeValidationRule.get(AccountError.CurrencyNotFound), 

                    new SameAccountValidationRule<>(AccountType.Corr, CorrespondentAccountNewRequest::getAccount)
            );
        };
    }

    /**
    Создание объекта валидации запроса на изменение счета (корреспондентского)
    formatter:off
    - id            NOT NULL, должен существовать в кеше
    - companyId     NOT NULL, компания должна существовать в кеше
    - status        NOT NULL, справочник
    - accountType   NOT NULL, справочник
    formatter:on
    */
    @Bean("correspondentAccountUpdateRequestValidator")
    public Function<CorrespondentAccountUpdateRequest, IValidator> correspondentAccountUpdateRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation)
    {
        // Update registers only the company, account and two dictionary maps, because no
        // account-value or currency rules run here.
        return (correspondentAccountUpdateRequest) ->
        {
            ImdgValidationContext<CorrespondentAccountUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(correspondentAccountUpdateRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_ServiceStatusDictionary");
            addImdg.accept("Map_AccountTypeDictionary");

            // The id must name an existing account. Unlike creation, update checks neither the
            // account value nor the currency, nor does it restrict the account type to Corr or
            // Info.
            return new ValidatorImpl(context,
                    IdPresentRule.instance("id", CorrespondentAccountUpdateRequest::getId, "Map_Account", Account.class, AccountError.RequiredFieldEmpty,
                                           AccountError.AccountNotFound),
                    
                    IdPresentRule.instance("companyId", CorrespondentAccountUpdateRequest::getCompanyId, "Map_Company", Company.class, AccountError.RequiredFieldEmpty,
                                           AccountError.CompanyNotFound, false, company ->
                                           {
                                               // The found company's id is compared with the
                                               // companyId of the captured request; a mismatch
                                               // gives WrongFieldValue and a match gives null.
                                               if (Objects.equals(company.getId(), correspondentAccountUpdateRequest.getCompanyId()))
                                               {
                                                   return null;
                                               }
                                               else
                                               {
                                                   return AccountError.WrongFieldValue;
                                               }
                                           }),
                    
                    DictionaryPresentRule.instance("status", CorrespondentAccountUpdateRequest::getStatus, "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                                                   AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),

                    DictionaryPresentRule.instance("accountType", CorrespondentAccountUpdateRequest::getAccountType, "Map_AccountTypeDictionary",
                                                   AccountTypeDictionary.class, AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false)
            );
        };
    }

    /**
     * Создание объекта валидации запроса на блокировку счета
     *
     * - id NOT NULL, должен существовать в кеше - если счет уже заблокирован - ошибка
     */
    @Bean("correspondentAccountBlockRequestValidator")
    public Function<CommonIdRequest, IValidator> correspondentAccountBlockRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation)
    {
        // Block requests carry only an id, so the context registers just Map_Account.
        return (correspondentAccountBlockRequest) ->
        {
            ImdgValidationContext<CommonIdRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(correspondentAccountBlockRequest);

            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Account");

            // The lambda receives the found Account and returns an EnumMessage to reject it or
            // null to accept it.
            return new ValidatorImpl(context,
                    IdPresentSpecificRule.instance("id", CommonIdRequest::getId, "Map_Account", Account.class, AccountError.RequiredFieldEmpty,  
                                                   AccountError.AccountNotFound, (Account account) -> 
                                                   {
                                                       // Only the BLOCKED status is rejected, with
                                                       // AccountNotActive naming the account's value. An
                                                       // account in any other status passes, so an already
                                                       // blocked account cannot be blocked again.
                                                       if (AccountStatus.BLOCKED.equalsByKey(account.getStatus()))
                                                       {
                                                           return new EnumMessage(AccountError.AccountNotActive, new Object[] { account.getAccount() });
                                                       }
                                                       return null;
                                                   })                              
            );
        };
    }
}
