/*
 * Supplies the validator for requests that add a securities-holding symbol to a Depo account. The
 * bean is a factory: each call wraps one request in a fresh ImdgValidationContext holding the
 * account and account-symbol maps. It returns a validator of three rules. The account must exist
 * and be of Depo type, the symbol value must not be blank, and no stored symbol record may share
 * either the account or the value.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.account.AccountSymbolsNewRequest;
import ru.tordenor.clearing.validation.common.rules.FieldNotBlankRequiredRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class AccountSymbolsValidationConfig
{    

    /**
    Создание объекта валидации запроса на создание нового счета для хранения ЦБ
    formatter:off
    - accountId            NOT NULL, счет должен существовать и иметь тип Депо, для счета не должно быть счетов хранения ЦБ
    - accountSymbolValue   NOT NULL, значение не должно повторяться
    formatter:on
     */
    @Bean("accountSymbolsDepoNewRequest")
    public Function<AccountSymbolsNewRequest, IValidator> accountSymbolsDepoNewRequestValidator(Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation)
    {
        // A new context is built per call, so concurrent validations never share a validated
        // object.
        return (accountSymbolsNewRequest) ->
        {
            ImdgValidationContext<AccountSymbolsNewRequest> context = new ImdgValidationContext<AccountSymbolsNewRequest>();
            context.setValidatedObject(accountSymbolsNewRequest);

            // Maps are taken by name from the injected map of validation IMDGs. The rules look
            // them up again in the context under the same names, so the names here and in the
            // rules must match.
            Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
            addImdg.accept("Map_Account");
            addImdg.accept("Map_AccountSymbols");

            return new ValidatorImpl(context,
                    IdPresentRule.instance("accountId", AccountSymbolsNewRequest::getAccountId, "Map_Account", Account.class, AccountError.RequiredFieldEmpty,
                                           AccountError.AccountNotFound, true, account ->
                                           {
                                               // Returning null accepts the found account; any type
                                               // other than Depo yields AccountDepoTypeRequired.
                                               if (AccountType.Depo.equalsByKey(account.getAccountType()))
                                                   return null;
                                               else
                                                   return AccountError.AccountDepoTypeRequired;
                                           }),
                    FieldNotBlankRequiredRule.instance("accountSymbolValue", AccountSymbolsNewRequest::getAccountSymbolValue, AccountError.RequiredFieldEmpty, true),
                    new DuplicateAccountSymbolsRule()
            );
        };
    }

    /**
     * Rejects the request when a stored AccountSymbols record already uses its account id or its
     * symbol value, and names the clash in the message argument.
     */
    static class DuplicateAccountSymbolsRule implements IValidationRule<ImdgValidationContext<AccountSymbolsNewRequest>>
    {
        @Override
        public Optional<EnumMessage> validate(ImdgValidationContext<AccountSymbolsNewRequest> context)
        {
            AccountSymbolsNewRequest validatedObject = context.getValidatedObject();

            Imdg<AccountSymbols> accountSymbolsImdg = context.obtainMap("Map_AccountSymbols", AccountSymbols.class);
            ImdgPredicateBuilder pb = accountSymbolsImdg.predicateBuilder();
            // An OR query finds records matching on either field, so one lookup covers both
            // uniqueness conditions.
            ImdgPredicate query = pb.or(pb.equals("accountId", validatedObject.getAccountId()), pb.equals("accountSymbolValue", validatedObject.getAccountSymbolValue()));

            Collection<AccountSymbols> existAccSymbols = accountSymbolsImdg.getCollectionObjectsByPredicate(query);
            if (existAccSymbols.isEmpty())
            {
                return empty();
            }

            // Only the first match is inspected. Take a request with account id 7 and value ABC,
            // and a record with id 7 and value ABC whose Account has account A-7: the argument is
            // "A-7, ABC". A record matching only on the value gives "ABC".
            AccountSymbols existAS = existAccSymbols.iterator().next();
            String duplicateMsg = "";
            if (validatedObject.getAccountId() != null && validatedObject.getAccountId().equals(existAS.getAccountId()))
            {
                Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
                Account linkedAccount = accountImdg.getSingleObjectByID(existAS.getAccountId());
                if (linkedAccount != null)
                {
                    duplicateMsg = linkedAccount.getAccount();
                } else
                {
                    // If the linked account is not found in Map_Account, the bare id is shown
                    // instead, for example "7".
                    duplicateMsg = "" + existAS.getAccountId();
                }
            }

            if (validatedObject.getAccountSymbolValue() != null && validatedObject.getAccountSymbolValue().equals(existAS.getAccountSymbolValue()))
            {
                if (!duplicateMsg.isEmpty())
                {
                    duplicateMsg += ", ";
                }
                duplicateMsg += existAS.getAccountSymbolValue();
            }

            // The built text is the single argument of AccountAlreadyExist.
            return of(AccountError.AccountAlreadyExist, new Object[]
            {
                duplicateMsg
            });
        }
    }
}
