/*
 * Builds validators for client-code create, update and delete requests, and for TkrAccount
 * messages arriving through a gateway. Per request, each bean's Function creates a context holding
 * that request, registers named grid maps, and wraps an ordered rule array in a ValidatorImpl.
 * Create and update check that the company exists and that each referenced money and depo account
 * belongs to it, by reading the request back from the context. They then apply shared constants
 * from BackendClientCodeValidationRule. The delete validator only checks that the id exists. The
 * gateway validator relies on GatewayClientCodeValidationRule constants instead.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.ClientCode;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.account.validation.BackendClientCodeValidationRule;
import ru.tordenor.clearing.account.validation.GatewayClientCodeValidationRule;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeUpdateRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.common.CommonDeleteRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.FieldRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class ClientCodeValidationConfig {

    @Bean("clientCodeNewRequestValidator")
    public Function<ClientCodeNewRequest, IValidator> clientCodeNewRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clientCodeNewRequest -> {
            final ImdgValidationContext<ClientCodeNewRequest> context = new ImdgValidationContext<>();
            // The request must be stored before validation runs, because the account-ownership
            // lambdas below read it back through getValidatedObject.
            context.setValidatedObject(clientCodeNewRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_TradingClearingRegistry");
            addImdg.accept("Map_TradingClearingRegistryList");
            addImdg.accept("Map_ServiceStatusDictionary");

            // companyId is checked twice: first for presence, then for a record in Map_Company.
            // Each account id is looked up in Map_Account, and a lambda compares that account's
            // companyId with the request's using Objects.equals. For example, request companyId 5
            // and a money account with companyId 7 gives AccountNotFound, so an account of another
            // company is reported as not found. The two backend constants and the status
            // dictionary rule follow.
            final IValidationRule<ClientCodeNewRequest>[] rules = new IValidationRule[]{
                    FieldRequiredRule.instance("companyId", ClientCodeNewRequest::getCompanyId, AccountError.RequiredFieldEmpty),
                    IdPresentRule.instance("companyId", ClientCodeNewRequest::getCompanyId, "Map_Company",
                            Company.class, AccountError.RequiredFieldEmpty, AccountError.CompanyNotFound),
                    IdPresentRule.instance("moneyAccountId", ClientCodeNewRequest::getMoneyAccountId, "Map_Account",
                            Account.class, AccountError.RequiredFieldEmpty, AccountError.AccountNotFound, false,
                            acc -> Objects.equals(context.getValidatedObject().getCompanyId(), acc.getCompanyId()) ? null : AccountError.AccountNotFound),
                    IdPresentRule.instance("depoAccountId", ClientCodeNewRequest::getDepoAccountId, "Map_Account",
                            Account.class, AccountError.RequiredFieldEmpty, AccountError.AccountNotFound, false,
                            acc -> Objects.equals(context.getValidatedObject().getCompanyId(), acc.getCompanyId()) ? null : AccountError.AccountNotFound),
                    BackendClientCodeValidationRule.AllAccountsPresent,
                    BackendClientCodeValidationRule.TcrIsNotPresentByAccount,
                    DictionaryPresentRule.instance("status", ClientCodeNewRequest::getStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),
            };

            return new ValidatorImpl(context, rules);
        };
    }

    @Bean("clientCodeUpdateRequestValidator")
    public Function<ClientCodeUpdateRequest, IValidator> clientCodeUpdateRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clientCodeUpdateRequest -> {
            final ImdgValidationContext<ClientCodeUpdateRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clientCodeUpdateRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            // Map_ClientCode is added here because the update first resolves the record being
            // changed.
            addImdg.accept("Map_ClientCode");
            addImdg.accept("Map_Company");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_TradingClearingRegistry");
            addImdg.accept("Map_ServiceStatusDictionary");

            // Compared with create, the update first requires the id to resolve to a ClientCode,
            // or it fails with RecordNotFound. It also passes true instead of false in the
            // moneyAccountId rule. Of the backend constants, it applies only AllAccountsPresent.
            final IValidationRule<ClientCodeUpdateRequest>[] rules = new IValidationRule[]{
                    IdPresentRule.instance("id", ClientCodeUpdateRequest::getId, "Map_ClientCode",
                            ClientCode.class, AccountError.RequiredFieldEmpty, AccountError.RecordNotFound),
                    FieldRequiredRule.instance("companyId", ClientCodeUpdateRequest::getCompanyId, AccountError.RequiredFieldEmpty),
                    IdPresentRule.instance("companyId", ClientCodeUpdateRequest::getCompanyId, "Map_Company",
                            Company.class, AccountError.RequiredFieldEmpty, AccountError.CompanyNotFound),
                    IdPresentRule.instance("moneyAccountId", ClientCodeUpdateRequest::getMoneyAccountId, "Map_Account",
                            Account.class, AccountError.RequiredFieldEmpty, AccountError.AccountNotFound, true,
                            acc -> Objects.equals(context.getValidatedObject().getCompanyId(), acc.getCompanyId()) ? null : AccountError.AccountNotFound),
                    IdPresentRule.instance("depoAccountId", ClientCodeUpdateRequest::getDepoAccountId, "Map_Account",
                            Account.class, AccountError.RequiredFieldEmpty, AccountError.AccountNotFound, false,
                            acc -> Objects.equals(context.getValidatedObject().getCompanyId(), acc.getCompanyId()) ? null : AccountError.AccountNotFound),
                    BackendClientCodeValidationRule.AllAccountsPresent,
                    DictionaryPresentRule.instance("status", ClientCodeUpdateRequest::getStatus,
                            "Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
                            AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound, false),
            };

            return new ValidatorImpl(context, rules);
        };
    }

    /**
     * Deletion needs only the id to resolve to a ClientCode, so only Map_ClientCode is registered
     * and a single rule is used.
     */
    @Bean("clientCodeDeleteRequestValidator")
    public Function<CommonDeleteRequest, IValidator> clientCodeDeleteRequestValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return clientCodeDeleteRequest -> {
            final ImdgValidationContext<CommonDeleteRequest> context = new ImdgValidationContext<>();
            context.setValidatedObject(clientCodeDeleteRequest);

            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_ClientCode");

            final IValidationRule<CommonDeleteRequest>[] rules = new IValidationRule[]{
                    IdPresentRule.instance("id", CommonDeleteRequest::getId, "Map_ClientCode",
                            ClientCode.class, AccountError.RequiredFieldEmpty, AccountError.RecordNotFound),
            };

            return new ValidatorImpl(context, rules);
        };
    }

    /**
     * The bean name differs from the method name, so injection by name must use
     * tkrAccountsGatewayValidator.
     */
    @Bean(value = "tkrAccountsGatewayValidator")
    public Function<TkrAccount, IValidator> newTkrAccountsGatewayValidator(final Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation) {
        return tkrGatewayRequest -> {
            final ImdgValidationContext<TkrAccount> context = new ImdgValidationContext<>();
            context.setValidatedObject(tkrGatewayRequest);

            // Five maps are registered, covering companies, company symbols, accounts and the
            // trading-clearing registry and its list, for the gateway rule constants listed below.
            final Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Company");
            addImdg.accept("Map_CompanySymbols");
            addImdg.accept("Map_Account");
            addImdg.accept("Map_TradingClearingRegistry");
            addImdg.accept("Map_TradingClearingRegistryList");

            //ручное подключение правил для валидации
            final IValidationRule<TkrAccount>[] rules = new IValidationRule[]{
                    FieldRequiredRule.instance("client_code", TkrAccount::getClientCode, AccountError.RequiredFieldEmpty),
                    GatewayClientCodeValidationRule.CompanyPresent,
                    GatewayClientCodeValidationRule.AllAccountsPresent,
                    GatewayClientCodeValidationRule.DepoAccountsPresent,
                    GatewayClientCodeValidationRule.TcrIsNotPresent,
                    GatewayClientCodeValidationRule.TcrListIsNotPresent,
            };

            // The array holds one required-field rule labelled client_code and five
            // GatewayClientCodeValidationRule constants. Unlike the lambdas above, these constants
            // are the same objects on every call.
            return new ValidatorImpl(context, rules);
        };
    }
}
