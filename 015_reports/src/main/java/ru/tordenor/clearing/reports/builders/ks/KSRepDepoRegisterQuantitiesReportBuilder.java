/*
 * Builds one CSV row for each registry with the DS_I registry codes that was updated today
 * (midnight to midnight in the system zone), has status OK and has a trading clearing registry
 * set. Rows are made only for registries whose company exists and is Active. For each registry,
 * collect looks up the matching AS_T registry to take its register code, and swaps in the account
 * symbol for Depo accounts. The registry balance becomes the added quantity and also sets the
 * operation type. collect fills the rows field and getRows hands it back, so collect has to run
 * first.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.classes.statics.data.security.CurrencyPairSecurity;
import ru.zennonia.platform.dictionary.CurrencyPairDictionary;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSRepDepoRegisterQuantitiesReport;
import ru.tordenor.platform.enumeration.AccountType;
import ru.tordenor.platform.enumeration.OperationType;
import ru.tordenor.platform.enumeration.RegistryStatus;
import ru.tordenor.platform.enumeration.RegistryTradingParams;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicate;
import ru.tordenor.platform.imdg.api.predicate.ImdgPredicateBuilder;
import ru.tordenor.platform.imdg.api.predicate.specific.RegistryCodeSqlBuilder;
import ru.tordenor.platform.utils.enumeration.IEnumKey;
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Takes no report parameters (EmptyParams). The only state kept between calls is the row list from
 * the last collect.
 */
@Component
public class KSRepDepoRegisterQuantitiesReportBuilder
        extends CSVReportBuilder<EmptyParams, KSRepDepoRegisterQuantitiesReport>
{
	// ## FIELDS

	// region Imdg

	private final Imdg<Registry> registryImdg;
	private final Imdg<Company> companyImdg;
	private final Imdg<AccountSymbols> accountSymbolsImdg;
	private final Imdg<CurrencyPairDictionary> currencyPairDictionaryImdg;
	private final Imdg<CurrencyPairSecurity> currencyPairSecurityImdg;

	// endregion

	private List<KSRepDepoRegisterQuantitiesReport> rows = null;

	// ## CONSTRUCTORS

	public KSRepDepoRegisterQuantitiesReportBuilder(ImdgProvider imdgProvider)
	{
		// Each Imdg handle is fetched from the provider by map name and entity class once, when
		// the bean is built, and is reused by every collect call.
		this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
		this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
		this.accountSymbolsImdg = imdgProvider.getImdg("Map_AccountSymbols", AccountSymbols.class);
		this.currencyPairDictionaryImdg = imdgProvider.getImdg("Map_CurrencyPairDictionary", CurrencyPairDictionary.class);
		this.currencyPairSecurityImdg = imdgProvider.getImdg("Map_CurrencyPairSecurity", CurrencyPairSecurity.class);
	}

	// ## METHODS

	// region CSVReportBuilder

	@Override
	protected List<KSRepDepoRegisterQuantitiesReport> getRows()
	{
		// Returns null until collect has run, then the list from the latest run; each collect call
		// replaces the list rather than adding to it.
		return this.rows;
	}

	@Override
	public ReportBuilderType getReportType()
	{
		return ReportBuilderType.KS_REP_DEPO_REGISTER_QUANTITIES;
	}

	@Override
	public ReportKeys getReportKey()
	{
		return ReportKeys.KS_REP_DEPO_REGISTER_QUANTITIES;
	}

	@Override
	public Class<EmptyParams> getParamsClass()
	{
		return EmptyParams.class;
	}

	@Override
	public Class<KSRepDepoRegisterQuantitiesReport> getReportClass()
	{
		return KSRepDepoRegisterQuantitiesReport.class;
	}

	@Override
	protected void collect(EmptyParams params)
	{
		// A single date feeds both window bounds and the add date, so they always describe the same day.
		LocalDate nowDate = LocalDate.now();

		ImdgPredicateBuilder pb = this.registryImdg.predicateBuilder();

		// RegistryCodeSqlBuilder turns the DS_I trading parameter into a registry-code predicate
		// on the same builder, so it can be combined with the date and status conditions below.
		ImdgPredicate registryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DS_I).buildPredicate(pb);

		// The window runs from 00:00 of nowDate in the system zone up to, but excluding, 00:00 the
		// next day.
		ImdgPredicate finalPredicate = pb.and(
				pb.greatEqual("updated", TimeUtil.localDateToInstant(nowDate)),
				pb.less("updated", TimeUtil.localDateToInstant(nowDate.plusDays(1))),
				pb.equals("registryStatus", RegistryStatus.OK.getKey()),
				pb.notNull("tradingClearingRegistry"),
				registryPredicate
		);

		// The whole filter goes in one query, so rows come only from registries that match every
		// condition.
		Collection<Registry> registries = this.registryImdg.getCollectionObjectsByPredicate(finalPredicate);

		log.debug("Found {} registries by query: {}", registries.size(), finalPredicate);

		// Sized to the registry count as an upper bound, because skipped registries add no row.
		this.rows = new ArrayList<>(registries.size());

		for (Registry registry: registries)
		{
			// A missing company is logged and its registry skipped; a company that exists but is
			// not Active is skipped without a log entry.
			Company company = this.companyImdg.getSingleObjectByID(registry.getCompanyId());
			if (company == null)
			{
				log.warn("For registry id = {} company with id = {} not found, registry was skipped", registry.getId(), registry.getCompanyId());
				continue;
			}
			if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()))
			{
				continue;
			}

			Registry pairRegistry = null;

			// Built anew for each registry. The pair is matched on trading code, account and
			// security.
			ImdgPredicate pairRegistryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AS_T).buildPredicate(pb);

			Collection<Registry> pairRegistries = this.registryImdg.getCollectionObjectsByPredicate(pb.and(
					pb.equals("tradingCode", registry.getTradingCode()),
					pb.equals("account", registry.getAccount()),
					pb.equals("securitySymbol", registry.getSecuritySymbol()),
					pairRegistryPredicate
			));
			// A missing pair does not stop the row; it is still built, with a null register code.
			if (pairRegistries.isEmpty())
			{
				log.warn("Pair AS_T registry for registry (id = {}) not found", registry.getId());
			}

			pairRegistry = pairRegistries.isEmpty() ? null : pairRegistries.iterator().next();
			// When several AS_T registries match, the first in the collection's iteration order is
			// used, so the choice follows the order the Imdg returns.
			if (pairRegistries.size() > 1)
			{
				log.warn("For registry (id = {}) found > 1 AS_T registry, use first (id = {})", registry.getId(), pairRegistry.getId());
			}

			String account = registry.getAccount();
			AccountSymbols accountSymbols = null;
			// Only Depo accounts look up an account symbol. Other account types, and Depo accounts
			// whose symbol is missing or blank, keep the raw registry account.
			if (IEnumKey.getEnumByKey(AccountType.class, registry.getAccountType()) == AccountType.Depo)
			{
				accountSymbols = this.accountSymbolsImdg.getFirstObjectByFieldValues(Map.of("accountId", registry.getAccountId()));
			}
			if ((accountSymbols != null) && !StringUtils.isBlank(accountSymbols.getAccountSymbolValue()))
			{
				account = accountSymbols.getAccountSymbolValue();
			}

			String firmId = registry.getTradingCode();
			String tkr = registry.getTradingClearingRegistry();
			// Trade number is always left empty in this report.
			String tradeNum = null;
			String securityId = registry.getSecuritySymbol();
			String registerCode = (pairRegistry != null) ? pairRegistry.getRegistryCode() : null;
			BigDecimal addQuantity = registry.getBalance();
			Instant addTime = registry.getUpdated();
			// addDate is the window's day; addTime is shown in the report zone.
			LocalDate addDate = nowDate;
			// The operation type is derived from the balance by OperationType.forBigDecimal, and
			// only its code is written to the row.
			OperationType operationType = OperationType.forBigDecimal(registry.getBalance());

			KSRepDepoRegisterQuantitiesReport ksRepDepoRegisterQuantitiesReport = new KSRepDepoRegisterQuantitiesReport();

			ksRepDepoRegisterQuantitiesReport.setFirmId(firmId);
			ksRepDepoRegisterQuantitiesReport.setAccount(account);
			ksRepDepoRegisterQuantitiesReport.setTkr(tkr);
			ksRepDepoRegisterQuantitiesReport.setTradeNum(tradeNum);
			ksRepDepoRegisterQuantitiesReport.setSecurityId(securityId);
			ksRepDepoRegisterQuantitiesReport.setRegisterCode(registerCode);
			ksRepDepoRegisterQuantitiesReport.setAddQuantity(addQuantity);
			// Only the time of day of the update is kept, in the report zone; for example, an
			// update at 09:15 UTC shows as 12:15 in a UTC+3 report zone.
			ksRepDepoRegisterQuantitiesReport.setAddTime(LocalTime.ofInstant(addTime, this.getReportZoneId()));
			ksRepDepoRegisterQuantitiesReport.setAddDate(addDate);
			ksRepDepoRegisterQuantitiesReport.setOperType(operationType.getCode());

			this.rows.add(ksRepDepoRegisterQuantitiesReport);
		}
	}

	// endregion
}
