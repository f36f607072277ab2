/*
 * Validation rules for a client-code request arriving from the gateway, run against an IMDG
 * context holding the request, the stored maps, and a per-run object store. The company and
 * account rules look records up and put them in the context store. TcrIsNotPresent and
 * TcrListIsNotPresent read the account-by-currency map stored by AllAccountsPresent. They
 * therefore depend on AllAccountsPresent having run and passed before them. Each rule returns an
 * empty Optional to pass, or the first error it finds.
 */
package ru.tordenor.clearing.account.validation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.TkrAccount;
import ru.tordenor.clearing.platform.messaging.domain.cud.gateway.MoneyAccountMsgRequest;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.Status;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

public enum GatewayClientCodeValidationRule implements IValidationRule<ImdgValidationContext<TkrAccount>> {

    CompanyPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<TkrAccount> context) {
            final TkrAccount validatedObject = context.getValidatedObject();
            // A trading code is required before any lookup is made.
            final Long tradingCode = validatedObject.getTradingCode();
            if (tradingCode == null) {
                return of(AccountError.RequiredFieldEmpty, "trading_code");
            }
            final Imdg<Company> companyImdg = context.obtainMap("Map_Company", Company.class);
            // The company map stores the trading code as text, so the number is turned into a
            // string first, e.g. 1234 becomes "1234".
            final Company company = companyImdg.getFirstObjectByFieldValues(
                    Map.of("tradingCode", String.valueOf(tradingCode)));
            if (company == null) {
                return of(AccountError.COMPANY_NOT_FOUND_GTW, "trading_code");
            }
            // Stored only when the company is found, so later readers of COMPANY can rely on a
            // non-null value after this rule passes.
            context.storeObject(ClientCodeStoreObjects.COMPANY, company);
            return Optional.empty();
        }
    },
    AllAccountsPresent {
        @Override
        public Optional<EnumMessage> validate(final ImdgValidationContext<TkrAccount> context) {
            final TkrAccount validatedObject = context.getValidatedObject();
            final List<MoneyAccountMsgRequest> accountList = validatedObject.getMoneyAccounts();
            // A null or empty money account list fails at the end of this rule with a missing
            // money_account error.
            if (accountList != null && !accountList.isEmpty()) {
                final List<String> currencies = accountList.stream()
                        .map(MoneyAccountMsgRequest::getCurrCode)
                        .toList();
                // At least one entry must have the RUB currency code. Without one, the request
                // fails before any account lookup.
                if (!currencies.contains(CurrencyCode.RUB.getKey())) {
                    return of(AccountError.RequiredFieldEmpty, "money_account");
                }

                Imdg<Account> imdg = context.obtainMap("Map_Account", Account.class);
                final Map<String, Account> accountByCurrency = new HashMap<>();
                for (MoneyAccountMsgRequest moneyAccountMsg : accountList) {
                    // A fresh predicate builder is taken for each entry, so each entry's
                    // predicates are built on their own.
                    ImdgPredicateBuilder predicateBuilder = imdg.predicateBuilder();
                    // hasText also rejects an account number made only of spaces.
                    if (!StringUtils.hasText(moneyAccountMsg.getAccount())) {
                        return of(AccountError.RequiredFieldEmpty, "account");
                    }
                    final ImdgPredicate accountPredicate =
                            predicateBuilder.equals("account", moneyAccountMsg.getAccount());

                    // An entry with no currency code is reported as a missing money_account, even
                    // when a RUB entry is also present.
                    if (moneyAccountMsg.getCurrCode() == null) {
                        return of(AccountError.RequiredFieldEmpty, "money_account");
                    }
                    final ImdgPredicate currencyPredicate;
                    // A RUB request also matches stored accounts whose currency is null. Any other
                    // currency code must match the stored currency exactly.
                    if (moneyAccountMsg.getCurrCode().equals(CurrencyCode.RUB.getKey())) {
                        currencyPredicate = predicateBuilder.or(
                                predicateBuilder.equals("currency", CurrencyCode.RUB.getKey()),
                                predicateBuilder.isNull("currency")
                        );
                    } else {
                        currencyPredicate = predicateBuilder.equals("currency", moneyAccountMsg.getCurrCode());
                    }
                    // Both the account number and the currency condition must hold. Only the first
                    // match is used.
                    final Account account = imdg.getFirstObjectByPredicate(
                            predicateBuilder.and(accountPredicate, currencyPredicate)
                    );

                    if (account == null) {
                        // The error names the requested account number, so the caller can see
                        // which entry was not found.
                        return of(AccountError.ACCOUNT_NOT_FOUND_GTW, moneyAccountMsg.getAccount(), "money_account");
                    }
                    // The map is keyed by the requested currency code, not the stored account's currency.
                    // Two entries with the same requested currency leave only the later account.
                    accountByCurrency.put(moneyAccountMsg.getCurrCode(), account);
                }
                // The map is stored only when every entry was found, so it always holds a RUB key
                // here.
                context.storeObject(ClientCodeStoreObjects.MAPPED_TO_CURRENCY_ACCOUNTS, accountByCurrency);

                return Optional.empty();
            }
            return of(AccountError.RequiredFieldEmpty, "money_account");
        }
    },
    DepoAccountsPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<TkrAccount> context) {
            final TkrAccount validatedObject = context.getValidatedObject();
            final String depoAccountVal = validatedObject.getDepoAccount();
            // A depo account is optional. A blank value passes and stores an empty Optional in
            // place of an account.
            if (!StringUtils.hasText(depoAccountVal)) {
                context.storeObject(ClientCodeStoreObjects.DEPO_ACCOUNT, Optional.empty());
                return empty();
            }
            final Imdg<Account> imdg = context.obtainMap("Map_Account", Account.class);
            // The lookup uses only the account number, with no status or currency filter.
            final Account depoAccount = imdg.getFirstObjectByFieldValues(Map.of("account", depoAccountVal));
            if (depoAccount == null) {
                // An empty Optional is stored before the error is returned, so DEPO_ACCOUNT is set
                // on every path through this rule. Readers must handle either an Account or an
                // Optional.
                context.storeObject(ClientCodeStoreObjects.DEPO_ACCOUNT, Optional.empty());
                return of(AccountError.DepoAccountNotFound, "depo_account");
            }
            context.storeObject(ClientCodeStoreObjects.DEPO_ACCOUNT, depoAccount);
            return Optional.empty();
        }
    },
    TcrIsNotPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<TkrAccount> context) {
            // Reads the map stored by AllAccountsPresent, keyed by the requested currency code.
            final Map<String, Account> accountByCurrency = context.getStoredObject(
                    ClientCodeStoreObjects.MAPPED_TO_CURRENCY_ACCOUNTS);
            final Account moneyAccount = accountByCurrency.get(CurrencyCode.RUB.getKey());
            if (moneyAccount == null) {
                // The error carries no arguments.
                return of(AccountError.AccountNotFound);
            }
            final Imdg<TradingClearingRegistry> imdg = context.obtainMap(
                    "Map_TradingClearingRegistry", TradingClearingRegistry.class);

            // An active registry already using the RUB money account's id rejects the request. The
            // error carries that registry's code.
            final TradingClearingRegistry tcr = imdg.getFirstObjectByFieldValues(Map.of(
                    "moneyAccountId", moneyAccount.getId(),
                    "status", Status.Active.getKey()));
            if (tcr != null) {
                return of(AccountError.TradingClearingRegistryAlreadyExist, tcr.getCode(), "code");
            }
            return Optional.empty();
        }
    },
    TcrListIsNotPresent {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<TkrAccount> context) {
            final Map<String, Account> accountByCurrency = context.getStoredObject(
                    ClientCodeStoreObjects.MAPPED_TO_CURRENCY_ACCOUNTS);
            // Only non-RUB entries are checked here. A request with only a RUB account passes at
            // once.
            final List<Account> currencyAccounts = accountByCurrency.entrySet().stream()
                    .filter(stringAccountEntry -> !stringAccountEntry.getKey().equals(CurrencyCode.RUB.getKey()))
                    .map(Map.Entry::getValue)
                    .toList();
            if (currencyAccounts.isEmpty()) {
                return Optional.empty();
            }

            // Currencies come from the stored accounts. For non-RUB entries they equal the
            // requested codes, because of the exact-match lookup in AllAccountsPresent.
            final List<String> currencies = currencyAccounts.stream()
                    .map(Account::getCurrency)
                    .toList();

            final Imdg<TradingClearingRegistryList> imdg = context.obtainMap(
                    "Map_TradingClearingRegistryList", TradingClearingRegistryList.class);

            final ImdgPredicateBuilder predicateBuilder = imdg.predicateBuilder();
            // Matches by currency, not by account id: any active registry list entry in one of
            // these currencies rejects the request. For example, USD and EUR accounts lead to a
            // lookup with currency in ["USD", "EUR"].
            final Collection<TradingClearingRegistryList> tcrList = imdg.getCollectionObjectsByPredicate(
                    predicateBuilder.and(
                            predicateBuilder.in("currency", currencies.toArray(new String[]{})),
                            predicateBuilder.equals("status", Status.Active.getKey()))
            );
            if (!tcrList.isEmpty()) {
                // The currency reported is that of whichever matching entry the collection yields
                // first.
                return of(AccountError.TradingClearingRegistryAlreadyExist,
                        tcrList.iterator().next().getCurrency(), "currency");
            }
            return Optional.empty();
        }
    }
}
