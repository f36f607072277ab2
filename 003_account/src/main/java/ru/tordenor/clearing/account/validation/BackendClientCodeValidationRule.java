/*
 * Validation rules for a backend client-code creation request, run against an IMDG context that
 * provides the request and the account and registry maps. One rule makes sure every listed
 * currency account id points to a stored account. The other makes sure neither the money account
 * nor any currency account is already tied to an active trading clearing registry. Each rule
 * returns an empty Optional to pass, or the first error it finds.
 */
package ru.tordenor.clearing.account.validation;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.ClientCodeNewRequest;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Правила валидации ClientCodeNewRequest
 */
public enum BackendClientCodeValidationRule implements IValidationRule<ImdgValidationContext<ClientCodeNewRequest>> {

    /**
     * Checks the ids in list order and stops at the first null or unknown id.
     */
    AllAccountsPresent {

        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<ClientCodeNewRequest> context) {
            final ClientCodeNewRequest validatedObject = context.getValidatedObject();
            final List<Long> ids = validatedObject.getCurrencyAccountList();
            // A null or empty currency account list passes without looking anything up.
            if (ids != null && !ids.isEmpty()) {
                final Imdg<Account> imdg = context.obtainMap("Map_Account", Account.class);
                for (Long id : ids) {
                    // A null entry in the list is reported as an empty required field, not as a
                    // missing account.
                    if (id == null) {
                        return of(AccountError.RequiredFieldEmpty, "accountId");
                    }
                    final Account byIdObject = imdg.getSingleObjectByID(id);
                    if (byIdObject == null) {
                        // The error carries the unknown id itself, e.g. 42, along with the field
                        // name.
                        return of(AccountError.AccountNotFound, id, "accountId");
                    }
                }
                return empty();
            }
            return empty();
        }
    },
    /**
     * The money account is checked first, against active registries. Then each currency account is
     * checked against active registry list entries. The first match ends the check with an error.
     */
    TcrIsNotPresentByAccount {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<ClientCodeNewRequest> context) {
            final ClientCodeNewRequest validatedObject = context.getValidatedObject();

            final List<Long> currencyIds = validatedObject.getCurrencyAccountList();
            final Long moneyAccountId = validatedObject.getMoneyAccountId();

            final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg =
                    context.obtainMap("Map_TradingClearingRegistry", TradingClearingRegistry.class);
            final Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg =
                    context.obtainMap("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);

            // Map.of rejects null values, so a missing money account or currency list is not
            // looked up.
            final TradingClearingRegistry tcrByMoneyAccount = moneyAccountId == null ? null : tradingClearingRegistryImdg.getFirstObjectByFieldValues(Map.of(
                    "moneyAccountId", moneyAccountId,
                    "status", Status.Active.getKey()));

            // An active registry already using this money account rejects the request. This error
            // carries no arguments.
            if (tcrByMoneyAccount != null) {
                return of(AccountError.TradingClearingRegistryAlreadyExist);
            }

            // A null currency list is treated as empty, so only the money account check runs.
            for (Long id : currencyIds == null ? List.<Long>of() : currencyIds) {
                final TradingClearingRegistryList tcrList =
                        tradingClearingRegistryListImdg.getFirstObjectByFieldValues(Map.of(
                                "accountId", id,
                                "status", Status.Active.getKey()));
                // The first currency account already in an active registry list entry fails the
                // request.
                if (tcrList != null) {
                    return of(AccountError.AccountForTradingClearingRegistryAlreadyUsed);
                }
            }

            return empty();
        }
    }
}
