/*
 * Builds Spring validators for create, update and block requests on trading clearing registry
 * records. Each bean returns a function that, per request, makes a fresh ImdgValidationContext and
 * stores the request in it. It then registers the named in-memory maps it needs from the shared
 * "imdgForValidation" map and wraps them in a ValidatorImpl with a list of rules. Library rules
 * check required fields, ids and dictionary values. The two nested rule classes query the same
 * context maps to reject a money or depo account that another registry record already uses.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.DepoAccount;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonIdRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.clearing.validation.common.rules.specific.IdPresentSpecificRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class TradingClearingRegistryValidationConfig {

    /**
     * Validator factory for new registry records; because the context is built inside the lambda,
     * each request gets its own context and validated object, while the underlying maps are
     * shared.
     */
    @Bean("tradingClearingRegistryNewRequest")
    public Function<TradingClearingRegistryNewRequest, IValidator> tradingClearingRegistryNewRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return tradingClearingRegistryNewRequest -> {
            ImdgValidationContext<TradingClearingRegistryNewRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(tradingClearingRegistryNewRequest);
            // Copies a map from the shared bean by name into this request's context; every name
            // later passed to context.obtainMap must be registered here first.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_CompanySymbols");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_ClearingAccount");
            addImdg.accept("Map_DepoAccount");
            addImdg.accept("Map_InformationAccount");
            addImdg.accept("Map_ServiceStatusDictionary");
            addImdg.accept("Map_TradingClearingRegistry");

            // All rules receive the same context, so the custom closures below and
            // newTCRDuplicateCheck read the maps registered above.
            return new ValidatorImpl<>(context,
                    IdPresentSpecificRule.<TradingClearingRegistryNewRequest, Company>instance("companyId", TradingClearingRegistryNewRequest::getCompanyId,
                            "Map_Company", Company.class, AccountError.RequiredFieldEmpty, AccountError.CompanyNotFound, true,
                            company -> {
                                // Extra check after the company id is found: the company must also
                                // have a CompanySymbols row with its id and the CompanySymbol.CLRC
                                // key, otherwise the error message carries the company's short
                                // name.
                                Imdg<CompanySymbols> companySymbolsImdg = context.obtainMap("Map_CompanySymbols", CompanySymbols.class);
                                CompanySymbols symbol = companySymbolsImdg.getFirstObjectByFieldValues(Map.of("companyId", company.getId(), "companySymbol", CompanySymbol.CLRC.getKey()));
                                if (symbol == null) {
                                    return new EnumMessage(AccountError.ClearingCompanySymbolNotFound, company.getShortName());
                                }
                                return null;
                            }),

                    FieldRequiredRule.<TradingClearingRegistryNewRequest, Long>instance("moneyAccountId", TradingClearingRegistryNewRequest::getMoneyAccountId,
                            AccountError.RequiredFieldEmpty,
                            moneyAccountId -> {
                                // The money account is required and must exist in Map_Account,
                                // looked up by its own id.
                                Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                                Account account = accountImdg.getSingleObjectByID(moneyAccountId);
                                if (account == null) {
                                    return AccountError.AccountNotFound;
                                } else {
                                    // An existing account still fails unless its type key matches
                                    // AccountType.Clrn or AccountType.Info. For example, an
                                    // account of any other type is reported as AccountNotFound,
                                    // the same as a missing account.
                                    if (!AccountType.Clrn.equalsByKey(account.getAccountType()) && !AccountType.Info.equalsByKey(account.getAccountType())) {
                                        return AccountError.AccountNotFound;
                                    }
                                }
                                return null;
                            }),

                    FieldRequiredRule.<TradingClearingRegistryNewRequest, Long>instance("depoAccountId", TradingClearingRegistryNewRequest::getDepoAccountId,
                            AccountError.RequiredFieldEmpty, false,
                            depoAccountId -> {
                                // The depo account is optional (the false flag), so an absent id
                                // passes without any lookup.
                                if (depoAccountId == null) return null;
                                Imdg<DepoAccount> depoAccountImdg = context.obtainMap("Map_DepoAccount", DepoAccount.class);
                                // DepoAccount rows are matched on their accountId field, not on
                                // their own id, so the request carries the general account id.
                                DepoAccount depoAccount = depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", depoAccountId));
                                if (depoAccount == null) {
                                    return AccountError.AccountNotFound;
                                }
                                return null;
                            }),

                    DictionaryPresentRule.<TradingClearingRegistryNewRequest, ServiceStatusDictionary>instance(
                            "status", TradingClearingRegistryNewRequest::getStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false
                            ),

                    new newTCRDuplicateCheck()
            );
        };
    }

    /**
     * Cross-record rule for creation: fails when an existing registry record already uses the
     * request's money account id or, if given, its depo account id.
     */
    static class newTCRDuplicateCheck implements IValidationRule<ImdgValidationContext<TradingClearingRegistryNewRequest>> {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<TradingClearingRegistryNewRequest> context) {
            TradingClearingRegistryNewRequest validatedObject = context.getValidatedObject();

            Imdg<TradingClearingRegistry> tcrMap = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);

            // Checked again here as well as in the field rule, because the query below cannot be
            // built without a money account id.
            if (validatedObject.getMoneyAccountId() == null) {
                return of(AccountError.RequiredFieldEmpty, "MoneyAccountId");
            }
            ImdgPredicateBuilder pb = tcrMap.predicateBuilder();

            // Example: money id 10 and depo id 20 build the query moneyAccountId = 10 OR
            // depoAccountId = 20. Without a depo id, only the money account is matched.
            ImdgPredicate query = pb.equals("moneyAccountId", validatedObject.getMoneyAccountId());

            if (validatedObject.getDepoAccountId() != null){
                query = pb.or(query, pb.equals("depoAccountId", validatedObject.getDepoAccountId()));
            }
            Collection<TradingClearingRegistry> existTCR = tcrMap.getCollectionObjectsByPredicate(query);

            if (existTCR.isEmpty()) {
                return empty();
            }
            else {
                // используемый аккаунт может быть любиден, давай чтоб пользователю было понятн
                Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                // For the error text, the money account's number is preferred. Only when it is not
                // in Map_Account is the depo id looked up in the same map.
                Account account = accountImdg.getSingleObjectByID(validatedObject.getMoneyAccountId());
                if (account == null && validatedObject.getDepoAccountId() != null){
                    account = accountImdg.getSingleObjectByID(validatedObject.getDepoAccountId());
                }

                return of(AccountError.AccountForTradingClearingRegistryAlreadyUsed, account.getAccount());
            }

        }
    }


    /**
     * Validator factory for updates: the record id must exist, the status, if given, must be in
     * the dictionary, and a new depo account goes through updateTCRDepoCheck.
     */
    @Bean("tradingClearingRegistryUpdateRequest")
    public Function<TradingClearingRegistryUpdateRequest, IValidator> tradingClearingRegistryUpdateRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return tradingClearingRegistryUpdateRequest -> {
            ImdgValidationContext<TradingClearingRegistryUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(tradingClearingRegistryUpdateRequest);
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_ServiceStatusDictionary");
            addImdg.accept("Map_TradingClearingRegistry");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_DepoAccount");

            return new ValidatorImpl<>(context,

                    IdPresentRule.instance("id", TradingClearingRegistryUpdateRequest::getId, "Map_TradingClearingRegistry",
                            TradingClearingRegistry.class, AccountError.RequiredFieldEmpty, AccountError.TradingClearingRegistryNotFound),

                    DictionaryPresentRule.<TradingClearingRegistryUpdateRequest, ServiceStatusDictionary>instance(
                            "status", TradingClearingRegistryUpdateRequest::getStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false
                    ),

                    new updateTCRDepoCheck()

            );
        };
    }


    /**
     * Update rule that runs only when a depo account id is sent. It applies the same checks as
     * creation, but the record being updated may keep its own accounts.
     */
    static class updateTCRDepoCheck implements IValidationRule<ImdgValidationContext<TradingClearingRegistryUpdateRequest>> {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<TradingClearingRegistryUpdateRequest> context) {
            TradingClearingRegistryUpdateRequest validatedObject = context.getValidatedObject();

            Long depoAccountId = validatedObject.getDepoAccountId();

            // No depo id means the depo link is not being changed, so nothing else in this rule is
            // checked.
            if (depoAccountId == null) return empty();

            // нужно проверить, что айди из запроса есть в табличке депо
            Imdg<DepoAccount> depoAccountImdg = context.obtainMap("Map_DepoAccount", DepoAccount.class);
            // The depo id must match the accountId of some DepoAccount row; otherwise the error
            // names the depo id.
            DepoAccount depoAccount = depoAccountImdg.getFirstObjectByFieldValues(Map.of("accountId", depoAccountId));
            if (depoAccount == null){
                return of(AccountError.AccountNotFound, depoAccountId);
            }

            Imdg<TradingClearingRegistry> tcrMap = context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
            // теже проверки что и в валидации создания, с одним отличием: допустимыми считаются текущие значения счетов
            Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
            // The money account id from the request must also resolve in Map_Account, since its
            // company is compared below.
            Account account = accountImdg.getSingleObjectByID(validatedObject.getMoneyAccountId());
            if (account == null){
                return of(AccountError.AccountNotFound, validatedObject.getMoneyAccountId());
            }

            // Loads the record being updated; the earlier IdPresentRule is what checks that this
            // id exists.
            TradingClearingRegistry updateObject = tcrMap.getSingleObjectByID(validatedObject.getId());

            // The money account's company must equal the record's company. A mismatch is reported
            // as AccountNotFound with the depo id.
            if (!Objects.equals(account.getCompanyId(), updateObject.getCompanyId())) {
                return of(AccountError.AccountNotFound, depoAccountId);
            }

            ImdgPredicateBuilder pb = tcrMap.predicateBuilder();

            // Searches for other records with the same depo id. Excluding this record's own id
            // lets an update resend its current depo account without tripping the duplicate error.
            ImdgPredicate query = pb.and(pb.equals("depoAccountId", validatedObject.getDepoAccountId()),
                    pb.not(pb.equals("id", validatedObject.getId()))
            );

            Collection<TradingClearingRegistry> existTCR = tcrMap.getCollectionObjectsByPredicate(query);

            if (existTCR.isEmpty()) {
                return empty();
            }
            else {
                // используемый аккаунт может быть любиден, давай чтоб пользователю было понятн
                if (account == null && validatedObject.getDepoAccountId() != null){
                    account = accountImdg.getSingleObjectByID(validatedObject.getDepoAccountId());
                }

                // The error names the money account's number, which was already resolved above.
                return of(AccountError.AccountForTradingClearingRegistryAlreadyUsed, account.getAccount());
            }

        }
    }

    /**
     * Validator for block requests: it only checks that the id is given and exists in
     * Map_TradingClearingRegistry, which is the only map it registers.
     */
    @Bean("tradingClearingRegistryBlockRequest")
    public Function<CommonIdRequest, IValidator> tradingClearingRegistryBlockRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return tradingClearingRegistryBlockRequest -> {
            ImdgValidationContext<CommonIdRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(tradingClearingRegistryBlockRequest);
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_TradingClearingRegistry");

            // Валидация id
            return new ValidatorImpl<>(context,

                    IdPresentRule.instance("id", CommonIdRequest::getId, "Map_TradingClearingRegistry",
                            TradingClearingRegistry.class, AccountError.RequiredFieldEmpty, AccountError.TradingClearingRegistryNotFound)
            );
        };
    }

}
