/*
 * Reconciles clearing-side SDf01 records against exchange-side AccountBalance and Account data for
 * each clearing company and stores every outcome as a VerificationResult. executeRevision loads
 * all three maps and groups the rows by company id; SDf01 rows are grouped by matching their
 * account string to an Account's company. It then calls checkOnCompany once for each company that
 * resolves. checkOnCompany produces per-balance remainder comparisons, a set-equality check, a
 * count check and per-account sum comparisons. It then gives all of them one generation id and one
 * aggregate status. newVerification builds each result with a fresh id, and index and indexList
 * build the lookup maps.
 */
package ru.tordenor.clearing.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.account.AccountBalance;
import ru.zennonia.classes.statics.data.clearing.VerificationResult;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.sdf.SDf01;
import ru.tordenor.platform.classes.base.interfaces.WithId;
import ru.tordenor.platform.enumeration.AccountStatus;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.ResultStatuses;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgId;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.utils.log.ExceptionUtils;

/** Сервис сверки клирера и биржи
 */
@Component
public class VerificationResultComponent {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final ImdgProvider imdgProvider;

	private Imdg<SDf01> sdf01Imdg;

	private Imdg<AccountBalance> accountBalanceImdg;

	private Imdg<Account> accountImdg;

	private Imdg<Company> companyImdg;

	/**
	 * One generator supplies both the id of each VerificationResult and the shared generation id
	 * of each company run.
	 */
	private ImdgId idGenerator;

  	private Imdg<VerificationResult> verificationResultImdg;

	@Autowired
	public VerificationResultComponent(ImdgProvider imdgProvider) {
		this.imdgProvider = imdgProvider;
		this.sdf01Imdg = imdgProvider.getImdg("Map_SDf01", SDf01.class);
		this.accountBalanceImdg = imdgProvider.getImdg("Map_AccountBalance", AccountBalance.class);
		this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
		this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
		this.idGenerator = imdgProvider.getImdgIdGenerator();
		this.verificationResultImdg = imdgProvider.getImdg("Map_VerificationResult", VerificationResult.class);
	}

	/**
	 * Loads every value of the SDf01, AccountBalance and Account maps into memory before any check
	 * runs, then hands them to the overload below.
	 */
	protected void executeRevision() {
		log.debug("Prepare verification, get data...");
		Collection<SDf01> allSDf01 = sdf01Imdg.getAllValues();
		Collection<AccountBalance> allAccountBalance = accountBalanceImdg.getAllValues();
		Collection<Account> allAccount = accountImdg.getAllValues();
		log.debug("Execute verification.");
		executeRevision(allSDf01, allAccountBalance, allAccount);
		log.debug("All verification was done.");
	}
	
	/** Выполнить сверку
	 */
	protected void executeRevision(Collection<SDf01> allSDf01, Collection<AccountBalance> allAccountBalance, Collection<Account> allAccount) {
		List<VerificationResult> vResLst = new ArrayList<>();

		//Собрать все AccountBalance, Account, SDf01 по компаниям клирингового центра
		//сгруппировать
		Map<Long, List<AccountBalance>> companyAccountBalance = indexList(allAccountBalance, AccountBalance::getCompanyId);
		// Accounts with a null companyId are grouped under a null key. Such a group is later
		// skipped, because a null id resolves to no company.
		Map<Long, List<Account>> companyAccount = indexList(allAccount, Account::getCompanyId);
		// Maps an account string to its owning company id, so SDf01 rows, which only carry an
		// account string, can be assigned to a company. If an account string appears twice, the
		// last account read wins.
		Map<String, Long> indexCompanyIdByAccount = new HashMap<>();
		for(Account account : allAccount) {
			if(account.getAccount() != null && account.getCompanyId() != null) {
				indexCompanyIdByAccount.put(account.getAccount(), account.getCompanyId());
			}
		}
		// An SDf01 row whose account matches no Account gets the null key. For example, account
		// "X" with no Account row lands in the null group and is skipped later with the "Company
		// null not found" warning.
		Map<Long, List<SDf01>> companySDf01 = indexList(allSDf01, sDf01 -> indexCompanyIdByAccount.get(sDf01.getAccount()));

		// The union of all three key sets, so a company that has data in only one source is still
		// checked; the other lists are replaced by empty ones below.
		Set<Long> allPresentCompanyId = new HashSet<>();
		allPresentCompanyId.addAll(companyAccountBalance.keySet());
		allPresentCompanyId.addAll(companyAccount.keySet());
		allPresentCompanyId.addAll(companySDf01.keySet());

		log.info("Found {} AccountBalance, {} Account, {} SDf01 for {} companyId's.",
				allAccountBalance.size(), allAccount.size(), allSDf01.size(), allPresentCompanyId.size()
		);

		//TODO: сгруппировать min/max businessDate

		//по компаниям считаем сверки
		for(Long companyId : allPresentCompanyId) {
			// The null check guards the lookup, because a null group key can be present (see the
			// grouping above).
			Company company = companyId == null ? null : companyImdg.getSingleObjectByID(companyId);
			if(company == null) {
				log.warn("Company {} not found! Ignore verification for this.", companyId);
				continue;
			}
			List<AccountBalance> localCompanyAccountBalance = companyAccountBalance.get(companyId);
			List<Account> localCompanyAccount = companyAccount.get(companyId);
			List<SDf01> localCompanySDf01 = companySDf01.get(companyId);
			if(localCompanyAccountBalance == null) {
				localCompanyAccountBalance = new ArrayList<>();
			}
			if(localCompanyAccount == null) {
				localCompanyAccount = new ArrayList<>();
			}
			if(localCompanySDf01 == null) {
				localCompanySDf01 = new ArrayList<>();
			}
			log.debug("Verification company[{}] with {} AccountBalance, {} Account, {} SDf01.",
					companyId, localCompanyAccountBalance.size(), localCompanyAccount.size(), localCompanySDf01.size()
			);
			// A failure inside one company's check is logged, and the loop goes on to the next
			// company. Results are inserted one by one after the whole company check returns.
			try {
				List<VerificationResult> result = checkOnCompany(company, localCompanySDf01, localCompanyAccountBalance, localCompanyAccount);
				log.trace("For company {} get {} ResultStatuses record", companyId, result.size());
				for(VerificationResult rItem : result) {
					verificationResultImdg.insert(rItem);
				}
				vResLst.addAll(result);
			}catch(Exception e) {
				log.error("Error verification for company {}: {}", companyId, ExceptionUtils.getStackTrace(e));
			}
		}

		// Reads the generation status, which checkOnCompany sets to the same value on every result
		// of one company. So this is true only if no company had any mismatch.
		boolean allSuccess = vResLst.stream().allMatch(vr -> ResultStatuses.success.equalsByKey(vr.getGenerationStatus()));
		log.debug("Total {} VerificationResult created. {}", vResLst.size(), allSuccess ? "All success." : "Has same mismatch data.");
	}

	/**
	 * A null now falls back to the current instant. The clearing code and account id are set only
	 * when given, and the status fields are left for the caller to fill.
	 */
	VerificationResult newVerification(Instant now, Company forCompany, Long accountId) {
		VerificationResult vResult = new VerificationResult();
		vResult.setId(idGenerator.nextId());
		if(now == null) {
			now = Instant.now();
		}
		vResult.setCreated(now);
		if(forCompany != null) {
			vResult.setClearingCode(forCompany.getClearingCode());
		}
		if(accountId != null) {
			vResult.setAccountId(accountId);
		}
		return vResult;
	}
	
	/** Выполнить сверку для одной компании клирера
	 */
	protected List<VerificationResult> checkOnCompany(Company forCompany, Collection<SDf01> allSDf01, Collection<AccountBalance> allAccountBalance, Collection<Account> allAccount) {
		ArrayList<VerificationResult> checks = new ArrayList<>();
		//Для нормировки вызов Instant.now()
		Instant now = Instant.now();
		
		//для проверки по отдельным счетам из SDf01 и Account строим индекс
		//имеет смысл делать индекс по принадлежнсти к компании - тогда нет дублирования проверок

		//для каждого AccountBalance сравнить поле CloseBalanceAmount с
		//выгрузкой для клиринга(SDf01) поле Remainder

		
		Map<String, Long> indexAccountIdByAccount = new HashMap<>();
		for(Account account : allAccount) {
			if(account.getAccount() != null) {
				indexAccountIdByAccount.put(account.getAccount(), account.getId());
			}
		}

		// One SDf01 per account string. If two rows share an account, the later one replaces the
		// earlier one and a warning is logged.
		Map<String, SDf01> indexSDf01 = index(allSDf01, SDf01::getAccount);

		for(AccountBalance account : allAccountBalance) {
			// The account id can be null when the balance's account string matches no Account of
			// this company.
			VerificationResult vResult = newVerification(now, forCompany, indexAccountIdByAccount.get(account.getAccount()));
			checks.add(vResult);
			
			//найти документ
			SDf01 document = indexSDf01.get(account.getAccount());
			// A balance with no matching SDf01 is marked notSuccess and gets no sums or diff.
			if(document == null) {
				//документ не найден
				log.warn("s_df01 not found by AccountBalance[{}].account=\"{}\"", account.getId(), account.getAccount());
				vResult.setResultStatus(ResultStatuses.notSuccess.getKey());
				continue;
			}
			BigDecimal remainder = BigDecimal.ZERO;
			if(document.getRemainder() != null) {
				try {
					// If the remainder cannot be parsed, it stays ZERO after the warning, so the
					// comparison still runs as if the clearing side reported 0.
					remainder = new BigDecimal(document.getRemainder());
				}catch(NumberFormatException nfe) {
					log.warn("SDf01[{}].remainder=\"{}\" is not parseable: {}", document.getId(), document.getRemainder(), nfe.getMessage());
				}
			}
			BigDecimal balance = account.getCloseBalanceAmount() == null ? BigDecimal.ZERO : account.getCloseBalanceAmount();
			//число должно сойтись
			BigDecimal diff = balance.subtract(remainder).setScale(2, RoundingMode.HALF_UP).abs();
			vResult.setDiffSum(diff);
			// The open balance and raw close balance are recorded as given and can be null; the
			// diff above used ZERO in place of a null close balance.
			vResult.setInSum(account.getOpenBalanceAmount());
			vResult.setOutIntSum(account.getCloseBalanceAmount());
			vResult.setOutExtSum(remainder);
			
			log.trace("company[{}] AccountBalance[{}] diff = {}", forCompany.getId(), account.getId(), diff);
			if(BigDecimal.ZERO.compareTo(diff) == 0) {
				vResult.setResultStatus(ResultStatuses.success.getKey());
			}else {
				vResult.setResultStatus(ResultStatuses.notSuccess.getKey());
			}
		}
		
		//1) множество SDf01.deal должно совпасть с Account.account (Clrn, ACTV)
		Set<String> sDf01Keys = allSDf01.stream()
				.filter(sdf01 -> sdf01.getDeal() != null)
				.map(sdf01 -> sdf01.getDeal())
				.collect(Collectors.toSet())
				;
		// Only active Clrn accounts (AccountStatus.ACTIVE) take part. SDf01 rows with a null deal are left
		// out.
		Set<String> accountKeys = allAccount.stream()
				.filter(account -> AccountType.Clrn.equalsByKey(account.getAccountType()))
				.filter(account -> AccountStatus.ACTIVE.getKey().equals(account.getStatus()))
				.map(sdf01 -> sdf01.getAccount())
				.collect(Collectors.toSet())
				;
		
		// The deal set from SDf01 must equal the set of active Clrn account strings. A single
		// result without an account id records this.
		boolean isOk = sDf01Keys.size() == accountKeys.size()
				&& sDf01Keys.containsAll(accountKeys)
				&& accountKeys.containsAll(sDf01Keys);
		VerificationResult vResult = newVerification(now, forCompany, null);
		checks.add(vResult);
		if(isOk) {
			vResult.setResultStatus(ResultStatuses.success.getKey());
		}else {
			vResult.setResultStatus(ResultStatuses.notSuccess.getKey());
		}
		log.trace("Control summ 1, count: sDf01Keys={}, accountKeys={}; check result:{}", sDf01Keys.size(), accountKeys.size(), vResult.getResultStatus());
		
		//проверяем количество записей SDf01 и Account
		long countSDf01 = allSDf01.stream().filter(sDf01 -> sDf01.getDeal() != null).count();
		// Counts all SDf01 rows with a deal and all accounts with an account string, of any type
		// or status, and records equality as a second result without an account id.
		long countAccount = allAccount.stream().filter(account -> account.getAccount() != null).count();
		boolean isOk1 = countSDf01 == countAccount;

		VerificationResult vResult1 = newVerification(now, forCompany, null);
		checks.add(vResult1);
		if(isOk1) {
			vResult1.setResultStatus(ResultStatuses.success.getKey());
		}else {
			vResult1.setResultStatus(ResultStatuses.notSuccess.getKey());
		}
		log.trace("countSDf01={}, countAccount={}, result: {}", countSDf01, countAccount, vResult1.getResultStatus());
		
		
		//2) контрольная сумма по Remainder
		Map<String, BigDecimal> summOfSDf01 = new HashMap<>();
		for(SDf01 document : allSDf01) {
			// Spring's StringUtils.isEmpty is true for null and "", so such rows are only logged
			// at debug level and add nothing to the sums.
			if(!StringUtils.isEmpty(document.getRemainder())) {
				try {
					String account = document.getAccount();
					BigDecimal value = new BigDecimal(document.getRemainder());
					// Remainders are summed per account string, so duplicate SDf01 rows for one
					// account add up here, unlike in the single-row index above.
					BigDecimal sum = summOfSDf01.get(account);
					if(sum == null) {
						sum = BigDecimal.ZERO;
					}
					sum = sum.add(value);
					summOfSDf01.put(account, sum);
				}catch(NumberFormatException nfe) {
					log.warn("SDf01[{}].remainder=\"{}\" is not parseable: {}", document.getId(), document.getRemainder(), nfe.getMessage());
				}
			}else {
				log.debug("SDf01[{}].remainder is null or empty", document.getId());
			}
		}
		Map<String, BigDecimal> summOfAccountBalance = new HashMap<>();
		for(AccountBalance account : allAccountBalance) {
			if(account.getCloseBalanceAmount() != null) {
				String accountKey = account.getAccount();
				BigDecimal value = account.getCloseBalanceAmount();
				BigDecimal sum = summOfAccountBalance.get(accountKey);
				if(sum == null) {
					sum = BigDecimal.ZERO;
				}
				sum = sum.add(value);
				summOfAccountBalance.put(accountKey, sum);
			}
		}

		Set<String> allAccountStr = new HashSet<>();
		allAccountStr.addAll(summOfSDf01.keySet());
		allAccountStr.addAll(summOfAccountBalance.keySet());
		
		// The union of both key sets, so an account present on only one side is compared with 0 on
		// the other.
		for(String account : allAccountStr) {
			BigDecimal fromBalance = summOfAccountBalance.get(account);
			BigDecimal fromSDf01 = summOfSDf01.get(account);
			if(fromBalance == null) {
				fromBalance = BigDecimal.ZERO;
			}else {
				fromBalance = fromBalance.setScale(2, RoundingMode.HALF_UP);
			}
			if(fromSDf01 == null) {
				fromSDf01 = BigDecimal.ZERO;
			}else {
				fromSDf01 = fromSDf01.setScale(2, RoundingMode.HALF_UP);
			}
			// Both sums are already rounded to cents, so a difference of even 0.01 gives
			// notSuccess. For example, balance sums of 50.10 and 49.90 against an SDf01 total of
			// 100.00 give diff 0.00 and success.
			BigDecimal diff = fromBalance.subtract(fromSDf01).setScale(2, RoundingMode.HALF_UP).abs();
			VerificationResult vResult2 = newVerification(now, forCompany, indexAccountIdByAccount.get(account));
			checks.add(vResult2);
			if(BigDecimal.ZERO.compareTo(diff) == 0) {
				vResult2.setResultStatus(ResultStatuses.success.getKey());
			}else {
				vResult2.setResultStatus(ResultStatuses.notSuccess.getKey());
			}
			vResult2.setDiffSum(diff);
			vResult2.setOutExtSum(fromSDf01);
			log.trace("for company[{}], account \"{}\" summ of fromSDf01={}, of fromBalance={}; result {}", forCompany.getId(), account, fromSDf01, fromBalance, vResult2.getResultStatus());
		}
		
		
		// Any single notSuccess among this company's results makes notSuccess the generation
		// status of all of them.
		boolean hasMissmatch = checks.stream().anyMatch(check -> ResultStatuses.notSuccess.equalsByKey(check.getResultStatus()));
		String finalStatus = hasMissmatch ? ResultStatuses.notSuccess.getKey() : ResultStatuses.success.getKey();
		log.trace("For company {} set GenerationStatus = {}", forCompany.getId(), finalStatus);
		// One generation id per company call ties its results together; each company processed by
		// executeRevision gets its own id.
		Long generationId = idGenerator.nextId();

		for(VerificationResult check : checks) {
			check.setGenerationStatus(finalStatus);
			check.setGenerationId(generationId);
		}
		
		return checks;
	}
	
	/** index by indexFieldExtractor, one value per key, duplicates are logged
	 */
	<K, V extends WithId> Map<K, V> index(Collection<V> from, Function<V, K> indexFieldExtractor){
		Map<K, V> index = new HashMap<>();
		for(V obj : from) {
			K key = indexFieldExtractor.apply(obj);
			V exist = index.put(key, obj);
			if(exist != null) {
				log.warn("{} with id={},{} has duplicate Account=\"{}\"", exist.getClass().getSimpleName(), exist.getId(), obj.getId(), key);
			}
		}
		return index;
	}
	
	/** index by indexFieldExtractor, save many values allow
	 */
	public static <K, V extends WithId> Map<K, List<V>> indexList(Collection<V> from, Function<V, K> indexFieldExtractor){
		// Keeps every object per key in the order read, so nothing is lost on duplicates. Objects
		// whose key function returns null share one list under the null key.
		Map<K, List<V>> index = new HashMap<>();
		for(V obj : from) {
			K key = indexFieldExtractor.apply(obj);
			List<V> lst = index.computeIfAbsent(key, (k) -> new ArrayList<>());
			lst.add(obj);
		}
		return index;
	}
}
