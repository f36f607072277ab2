/*
 * Validation for links that tie an account to a trading clearing registry, stored as
 * TradingClearingRegistryList records. Two factory beans build validators for new and update
 * requests, each over a per-request context holding the same four IMDG maps. A new link needs an
 * existing registry and accounts that exist, are CLRN or INFO in a non-rouble currency, and are
 * not in any active link; the registry must also have no other active link in that currency, a
 * valid status, and no active link already holding the account. An update needs the stored record
 * to exist, and when it moves to Active or Reopened, its account must not be in another active
 * link. The nested rules query Map_Account and Map_TradingClearingRegistryList through the
 * context.
 */
package ru.tordenor.clearing.account.config.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistryList;
import ru.zennonia.platform.dictionary.ServiceStatusDictionary;
import ru.tordenor.clearing.account.errors.AccountError;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListNewRequest;
import ru.tordenor.clearing.platform.messaging.domain.cud.registry.TradingClearingRegistryListUpdateRequest;
import ru.tordenor.clearing.validation.common.rules.DictionaryPresentRule;
import ru.tordenor.clearing.validation.common.rules.IdPresentRule;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.CurrencyCode;
import ru.tordenor.platform.enumeration.ServiceStatus;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.validation.ImdgValidationContext;
import ru.tordenor.platform.utils.enumeration.EnumMessage;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.validation.IValidationRule;
import ru.tordenor.platform.utils.validation.IValidator;
import ru.tordenor.platform.utils.validation.ValidatorImpl;

@Configuration
public class TradingClearingRegistryListValidationConfig {

	/**
	 * Returns a factory; the injected map of IMDGs is captured once and each request gets its own
	 * context.
	 */
	@Bean("tradingClearingRegistryListNewRequestValidator")
	public Function<TradingClearingRegistryListNewRequest, IValidator> tradingClearingRegistryListNewRequestValidator(
			Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation
	) {
		return tradingClearingRegistryListUpdateRequest -> {
			ImdgValidationContext<TradingClearingRegistryListNewRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(tradingClearingRegistryListUpdateRequest);

			// Map.get yields null for a name absent from the injected map, and that null is
			// registered as is.
			Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
			addImdg.accept("Map_TradingClearingRegistryList");
			addImdg.accept("Map_Account");
			addImdg.accept("Map_TradingClearingRegistry");
			addImdg.accept("Map_ServiceStatusDictionary");

			// ExistAllAccountId gets a null idGetter, so its currency query excludes no record by
			// id, and required false, so a request with neither an account list nor an account id
			// passes that rule. NotAlreadyPresent is a shared singleton.
			return new ValidatorImpl(context,

					IdPresentRule.instance("tradingClearingRegistryId",
							TradingClearingRegistryListNewRequest::getTradingClearingRegistryId,
							"Map_TradingClearingRegistry", TradingClearingRegistry.class,
							AccountError.RequiredFieldEmpty,
							AccountError.TradingClearingRegistryNotFound,
							false),

					new ExistAllAccountId<>("accountId",
							TradingClearingRegistryListNewRequest::getCurrencyAccountList,
							TradingClearingRegistryListNewRequest::getAccountId,
							TradingClearingRegistryListNewRequest::getTradingClearingRegistryId,
							false,
							null),

					DictionaryPresentRule.instance("status",
							TradingClearingRegistryListNewRequest::getStatus,
							"Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
							AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound,
							false),
					NotAlreadyPresent.instance
			);
		};
	}

	/**
	 * The update validator registers the same four maps as the new-request validator, although its
	 * own rules read only Map_TradingClearingRegistryList and the status dictionary.
	 */
	@Bean("tradingClearingRegistryListUpdateRequestValidator")
	public Function<TradingClearingRegistryListUpdateRequest, IValidator> tradingClearingRegistryListUpdateRequestValidator(
			Map<String, Imdg<? extends TordenorObjectBase>> imdgForValidation
	) {
		return tradingClearingRegistryListUpdateRequest -> {
			ImdgValidationContext<TradingClearingRegistryListUpdateRequest> context = new ImdgValidationContext<>();
			context.setValidatedObject(tradingClearingRegistryListUpdateRequest);

			Consumer<String> addImdg = s -> context.addImdg(s, imdgForValidation.get(s));
			addImdg.accept("Map_TradingClearingRegistryList");
			addImdg.accept("Map_Account");
			addImdg.accept("Map_TradingClearingRegistry");
			addImdg.accept("Map_ServiceStatusDictionary");

			// The id rule receives true where the new-request rules receive false, and so does the
			// status rule below.
			return new ValidatorImpl(context,

					IdPresentRule.instance2("id",
							TradingClearingRegistryListUpdateRequest::getId,
							"Map_TradingClearingRegistryList", TradingClearingRegistryList.class,
							AccountError.RequiredFieldEmpty, AccountError.RecordNotFound,
							true,
							tcrList -> {
								// The account comes from the stored record, not from the request;
								// a record with no account skips the duplicate check entirely.
								Long accountId = tcrList.getAccountId();
								if (accountId == null) {
									return null;
								}

								//Проверка на дубли нужна только при переводе записи в Active/Reopened
								if (!IEnumKey.contains(context.getValidatedObject().getStatus(), ServiceStatus.Active, ServiceStatus.Reopened)) {
									return null;
								}

								Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg
										= context.obtainMap("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);

								ImdgPredicateBuilder pb = tradingClearingRegistryListImdg.predicateBuilder();

								// Finds active links that hold the same account in any registry.
								ImdgPredicate query = pb.and(
										pb.equals("status", WorkflowStatus.Active.getKey()),
										pb.equals("accountId", accountId)
								);
								// Excluding the record's own id keeps an already active record
								// from counting as its own duplicate.
								query = pb.and(query, pb.not(pb.equals("id", tcrList.getId())));


								Collection<TradingClearingRegistryList> inOtherLists = tradingClearingRegistryListImdg
										.getCollectionObjectsByPredicate(query);

								if (!inOtherLists.isEmpty()) {

									// Every match already has this accountId, so the set holds
									// exactly one value; for example, account 7 found in two other
									// active links gives {7}.
									Collection<Long> duplicateAccounts = inOtherLists
											.stream()
											.map(TradingClearingRegistryList::getAccountId)
											.filter(accountId::equals)
											.collect(Collectors.toSet());

									// The message carries the set of duplicate ids and the field
									// name "accountId".
									return new EnumMessage(AccountError.AccountForTradingClearingRegistryAlreadyUsed,
											duplicateAccounts, "accountId"
									);
								}

								// Null tells IdPresentRule the extra check found no problem.
								return null;
							}
					),

					DictionaryPresentRule.instance("status",
							TradingClearingRegistryListUpdateRequest::getStatus,
							"Map_ServiceStatusDictionary", ServiceStatusDictionary.class,
							AccountError.RequiredFieldEmpty, AccountError.DictionaryNotFound,
							true
					)
			);
		};
	}


	/**
	 * Добавляемый счет не должен уже использоваться в активных связках «счет-валюта - реестр клиторга» с данным реестром.
	 */
	public static class NotAlreadyPresent implements IValidationRule<ImdgValidationContext<TradingClearingRegistryListNewRequest>> {

		/**
		 * One shared instance serves every request, which works because the rule keeps no per-call
		 * state.
		 */
		private final static NotAlreadyPresent instance = new NotAlreadyPresent();

		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<TradingClearingRegistryListNewRequest> ctx) {
			// Rejects a new link when the requested registry already has an active link with the
			// same account.
			TradingClearingRegistryListNewRequest tcrListReq = ctx.getValidatedObject();

			Long accountId = tcrListReq.getAccountId();

			Imdg<TradingClearingRegistryList> tcrListImdg = ctx.obtainMap("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
			ImdgPredicateBuilder pb = tcrListImdg.predicateBuilder();

			// Loads all active links of the requested registry, then matches the account in memory
			// below rather than in the predicate.
			Collection<TradingClearingRegistryList> tcrLists = tcrListImdg.getCollectionObjectsByPredicate(
					pb.and(
							pb.equals("tradingClearingRegistryId", tcrListReq.getTradingClearingRegistryId()),
							pb.equals("status", WorkflowStatus.Active.getKey())
					)
			);

			// Objects.equals compares the boxed ids by value; comparing Long objects with == would
			// compare references.
			if (tcrLists
					.stream()
					.anyMatch(tcrList -> Objects.equals(accountId, tcrList.getAccountId()))) {
				// The error carries the account id, not the account number.
				return of(AccountError.AccountForTradingClearingRegistryAlreadyUsed, accountId);
			}

			return empty();
		}

		/**
		 * Fixed identifier of this rule, independent of the request.
		 */
		public String ruleName() {
			return "TradingClearingRegistryList.AlreadyPresent";
		}
	}

	/**
	 * проверяет что все идшники accountId существуют
	 *
	 * @param <R>
	 */
	public static class ExistAllAccountId<R> implements IValidationRule<ImdgValidationContext<R>> {

		/**
		 * Used both as the field argument in every error and inside ruleName.
		 */
		String fieldName;
		/**
		 * Optional list of account ids; null is treated as empty.
		 */
		Function<R, List<Long>> accountIdListGetter;
		/**
		 * Optional single account id, appended after the list's ids.
		 */
		Function<R, Long> accountIdGetter;
		/**
		 * Registry id used to look for another active link in the same currency.
		 */
		Function<R, Long> tkrIdGetter;
		/**
		 * When true, a request with no account ids at all fails with RequiredFieldEmpty.
		 */
		boolean required;
		/**
		 * When set, returns the id of the record under validation; that id must be non-null and
		 * its record is excluded from the currency conflict query.
		 */
		Function<R, Long> idGetter;

		public ExistAllAccountId(String fieldName, Function<R, List<Long>> accountIdListGetter,
								 Function<R, Long> accountIdGetter, Function<R, Long> tkrIdGetter, boolean required,
								 Function<R, Long> idGetter) {
			this.fieldName = fieldName;
			this.accountIdListGetter = accountIdListGetter;
			this.accountIdGetter = accountIdGetter;
			this.tkrIdGetter = tkrIdGetter;
			this.required = required;
			this.idGetter = idGetter;
		}

		@Override
		public Optional<EnumMessage> validate(ImdgValidationContext<R> context) {
			R validatedObject = context.getValidatedObject();
			List<Long> accounts = accountIdListGetter.apply(validatedObject);
			// Copying into a new ArrayList keeps the append below from changing the request's own
			// list and turns a null list into an empty one.
			accounts = accounts == null ? new ArrayList<>() : new ArrayList<>(accounts);
			Long singleAccountId = accountIdGetter.apply(validatedObject);

			// For example, list [3, 5] and single id 8 give [3, 5, 8], checked in that order; an
			// id present in both is checked twice.
			if (singleAccountId != null) {
				accounts.add(singleAccountId);
			}

			if (accounts.isEmpty()) {
				if (required) {
					return of(AccountError.RequiredFieldEmpty, fieldName);
				}
				return Optional.empty();
			}

			Imdg<Account> accountImdg = context.obtainMap("Map_Account", Account.class);

			// Returns on the first failing account, so later accounts are not checked and only one
			// error is reported.
			for (Long accountId : accounts) {
				Account byIdObject = accountImdg.getSingleObjectByID(accountId);
				if (byIdObject == null) {
					return of(AccountError.AccountNotFound, accountId, fieldName);
				}

				//Счет должен быть клиринговым (CLRN) или информационным (INFO) и в валюте, отличной от рубля
				if (!IEnumKey.contains(byIdObject.getAccountType(), AccountType.Clrn, AccountType.Info)) {
					return of(AccountError.AccountIsNotACurrency,
							accountId, fieldName, "expected: CLRN/INFO but is " + byIdObject.getAccountType()
					);
				}
				// Only accounts with a non-empty currency that isRub does not accept go through
				// the link checks; any other account reaches the else branch and fails as not a
				// currency.
				if (!CurrencyCode.isRub(byIdObject.getCurrency()) && !StringUtils.isEmpty(byIdObject.getCurrency())) {

					Imdg<TradingClearingRegistryList> tradingClearingRegistryListImdg = context.obtainMap("Map_TradingClearingRegistryList", TradingClearingRegistryList.class);
					ImdgPredicateBuilder pb = tradingClearingRegistryListImdg.predicateBuilder();
					// An active link with this account in any registry blocks it; the error below
					// names the account number rather than its id.
					Collection<TradingClearingRegistryList> listWithAccountId = tradingClearingRegistryListImdg.getCollectionObjectsByPredicate(
							pb.and(
									pb.equals("accountId", accountId),
									pb.equals("status", WorkflowStatus.Active.getKey())
							)
					);
					if (!listWithAccountId.isEmpty()) {
						return of(
								AccountError.AccountForTradingClearingRegistryAlreadyUsed,
								byIdObject.getAccount(), fieldName
						);
					}

					// The registry id is read for each account, from the request, not from the
					// account.
					Long tkrId = tkrIdGetter.apply(validatedObject);
					//В одном реестре не может быть более одной активной связки с одной и той же валютой
					ImdgPredicate query = pb.and(
							pb.equals("tradingClearingRegistryId", tkrId),
							pb.equals("status", WorkflowStatus.Active.getKey()),
							pb.equals("currency", byIdObject.getCurrency())
					);
					// With idGetter set, a missing id fails at once with RequiredFieldEmpty on
					// "id"; otherwise that record is left out so it cannot conflict with itself.
					if (idGetter != null) {
						Long id = idGetter.apply(validatedObject);
						if (id == null) {
							return of(AccountError.RequiredFieldEmpty, "id");
						}
						query = pb.and(query, pb.not(pb.equals("id", id)));
					}

					Collection<TradingClearingRegistryList> inOtherLists = tradingClearingRegistryListImdg
							.getCollectionObjectsByPredicate(query);

					// The error names the currency that is already taken in this registry.
					if (!inOtherLists.isEmpty()) {
						return of(
								AccountError.CurrencyForTradingClearingRegistryListAlreadyUsed,
								byIdObject.getCurrency(), fieldName
						);
					}

				} else {
					return of(AccountError.AccountIsNotACurrency, accountId, fieldName);
				}
			}
			// Reached only when every collected account passed all checks.
			return empty();

		}

		public String ruleName() {
			// Includes the field name, for example "ExistAllAccountId{accountId}".
			return getClass().getSimpleName() + "{" + fieldName + "}";
		}
	}

}
