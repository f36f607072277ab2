package ru.tordenor.clearing.account.config.validation;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import ru.zennonia.classes.statics.data.account.Account;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.validation.IValidationRule;

/**
 * Проверка на Дубль: счет того же типа с тем же номером в статусе Active, Reopened или Appl уже существует.
 *
 * @param <R>
 */
class SameAccountValidationRule<R> implements IValidationRule<ImdgValidationContext<R>> {

	final String accountType;
	final Function<R, String> accountGetter;

	public SameAccountValidationRule(AccountType accountType, Function<R, String> accountGetter) {
		this.accountType = accountType.getKey();
		this.accountGetter = accountGetter;
		// A null getter fails here at construction rather than on the first validation. A null
		// type already fails one line earlier on getKey().
		Objects.requireNonNull(accountGetter);
	}

	@Override
	public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
		R req = context.getValidatedObject();

		Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);
		ImdgPredicateBuilder pb = accountImdg.predicateBuilder();

		// A duplicate is the same account number of the same type in status Active, Reopened or
		// Appl. Accounts of another type or in any other status do not block reuse of the number.
		ImdgPredicate query = pb.and(
				pb.equals("account", accountGetter.apply(req)),
				pb.equals("accountType", accountType),
				pb.in("status", ServiceStatus.Active.getKey(), ServiceStatus.Reopened.getKey(), ServiceStatus.Appl.getKey())
		);

		// One match is enough to reject. Its account number is put into the error.
		Account existAccount = accountImdg.getFirstObjectByPredicate(query);
		if (existAccount != null) {

			return of(AccountError.AccountAlreadyExist,
					existAccount.getAccount()
			);
		}

		return empty();
	}
}
