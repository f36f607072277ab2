/*
 * Builds one CSV row with opening, change, add/withdraw and closing quantities for each Depo
 * registry with the AS_T registry codes that has a trading clearing registry set, whatever its
 * update time or status. Registries whose company is missing or not Active give no row. Each row
 * takes its account symbol and register name from dictionary maps. Change is settled credit minus
 * settled debit. Add/withdraw is the sum of today's DS_I balances for the same security, account
 * and company, and close is open plus both. Any failure while building one row is logged, and that
 * registry is skipped without stopping the others.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.AccountSymbols;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.registry.Registry;
import ru.zennonia.platform.dictionary.RegistryCodeDictionary;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSRepDepoRegistersReport;
import ru.tordenor.platform.enumeration.AccountType;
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
import ru.tordenor.platform.utils.time.TimeUtil;

/**
 * Takes no report parameters. collect fills the rows field, and getRows returns it.
 */
@Component
public class KSRepDepoRegistersReportBuilder
	extends CSVReportBuilder<EmptyParams, KSRepDepoRegistersReport>
{
	// ## FIELDS

	// region Imdg

	private final Imdg<Registry> registryImdg;
	private final Imdg<Company> companyImdg;
	private final Imdg<RegistryCodeDictionary> registryCodeDictionaryImdg;
	private final Imdg<AccountSymbols> accountSymbolsImdg;

	// endregion

	private List<KSRepDepoRegistersReport> rows = null;

	// ## CONSTRUCTORS

	public KSRepDepoRegistersReportBuilder(ImdgProvider imdgProvider)
	{
		this.registryImdg = imdgProvider.getImdg("Map_Registry", Registry.class);
		this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
		this.registryCodeDictionaryImdg = imdgProvider.getImdg("Map_RegistryCodeDictionary", RegistryCodeDictionary.class);
		this.accountSymbolsImdg = imdgProvider.getImdg("Map_AccountSymbols", AccountSymbols.class);
	}

	// ## METHODS

	// region CSVReportBuilder

	@Override
	protected List<KSRepDepoRegistersReport> getRows()
	{
		// Null before the first collect, otherwise the list from the latest run.
		return this.rows;
	}

	@Override
	public ReportBuilderType getReportType()
	{
		return ReportBuilderType.KS_REP_DEPO_REGISTERS;
	}

	@Override
	public ReportKeys getReportKey()
	{
		return ReportKeys.KS_REP_DEPO_REGISTERS;
	}

	@Override
	public Class<EmptyParams> getParamsClass()
	{
		return EmptyParams.class;
	}

	@Override
	public Class<KSRepDepoRegistersReport> getReportClass()
	{
		return KSRepDepoRegistersReport.class;
	}

	@Override
	protected void collect(EmptyParams params)
	{
		// Taken once, so every row shares the same date and day window.
		LocalDate nowDate = LocalDate.now();

		ImdgPredicateBuilder pb = this.registryImdg.predicateBuilder();

		ImdgPredicate registryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.AS_T).buildPredicate(pb);

		// Unlike the quantities report, this query has no date or status filter, so every matching
		// Depo registry appears, however old.
		ImdgPredicate finalPredicate = pb.and(
				registryPredicate,
				pb.equals("accountType", AccountType.Depo.getKey()),
				pb.notNull("tradingClearingRegistry")
		);

		Collection<Registry> registries = this.registryImdg.getCollectionObjectsByPredicate(finalPredicate);

		log.debug("Found {} Registry by query: {}", registries.size(), finalPredicate);

		this.rows = new ArrayList<>(registries.size());

		for (Registry registry: registries)
		{
			// The try covers all lookups and arithmetic for one registry, so a failure anywhere
			// drops only that registry's row.
			try
			{
				Company company = this.companyImdg.getSingleObjectByID(registry.getCompanyId());
				if (company == null)
				{
					log.warn("For registry id = {} company with id = {} not found, registry was skipped", registry.getId(), registry.getCompanyId());
					continue;
				}
				// Inactive companies are skipped silently, while a missing company is logged.
				if (!WorkflowStatus.Active.equalsByKey(company.getWorkflowStatus()))
				{
					continue;
				}

				KSRepDepoRegistersReport ksRepDepoRegistersReport = new KSRepDepoRegistersReport();

				ksRepDepoRegistersReport.setFirmId(registry.getTradingCode());

				String account = registry.getAccount();
				// The account type is not checked here because the query already limits registries
				// to Depo. A missing or blank symbol keeps the raw registry account.
				AccountSymbols accountSymbols = this.accountSymbolsImdg.getFirstObjectByFieldValues(Map.of("accountId", registry.getAccountId()));
				if ((accountSymbols != null) && !StringUtils.isBlank(accountSymbols.getAccountSymbolValue()))
				{
					account = accountSymbols.getAccountSymbolValue();
				}
				ksRepDepoRegistersReport.setAccount(account);

				ksRepDepoRegistersReport.setTkr(registry.getTradingClearingRegistry());
				ksRepDepoRegistersReport.setDate(nowDate);
				ksRepDepoRegistersReport.setSecurityId(registry.getSecuritySymbol());

				ksRepDepoRegistersReport.setRegisterCode(registry.getRegistryCode());
				BigDecimal openBalance = registry.getOpenBalance();
				ksRepDepoRegistersReport.setOpenQuantity(openBalance);

				ksRepDepoRegistersReport.setRemarks(null);
				ksRepDepoRegistersReport.setTradeNum(null);

				// The register name is left unset when the dictionary has no entry for the code.
				RegistryCodeDictionary registryCodeDescription = this.registryCodeDictionaryImdg.getFirstObjectByFieldValues(Map.of("code", registry.getRegistryCode()));
				if (registryCodeDescription != null)
				{
					ksRepDepoRegistersReport.setRegisterName(registryCodeDescription.getName());
				}

				// Change (C-D)
				BigDecimal settledCredit = (registry.getSettledCredit() != null) ? registry.getSettledCredit() : BigDecimal.ZERO;
				BigDecimal settledDebit = (registry.getSettledDebit() != null) ? registry.getSettledDebit() : BigDecimal.ZERO;

				// A null credit or debit counts as zero; credit 150 with no debit gives 150, and
				// credit 40 with debit 100 gives -60.
				ksRepDepoRegistersReport.setChangeQuantity(settledCredit.subtract(settledDebit));

				// AddWithdrawDepo
				registryPredicate = RegistryCodeSqlBuilder.getInstance(RegistryTradingParams.DS_I).buildPredicate(pb);

				// Sums nowDate's DS_I registries, in the system zone, with status OK for the same security,
				// account and company. The notNull balance filter keeps null out of the addition
				// at 382. The predicate is rebuilt for each row.
				Collection<Registry> registriesForAddWithdraw = this.registryImdg.getCollectionObjectsByPredicate(pb.and(
						registryPredicate,
						pb.equals("securityId", registry.getSecurityId()),
						pb.equals("accountId", registry.getAccountId()),
						pb.equals("companyId", registry.getCompanyId()),
						pb.equals("registryStatus", RegistryStatus.OK.getKey()),
						pb.greatEqual("updated", TimeUtil.localDateToInstant(nowDate)),
						pb.less("updated", TimeUtil.localDateToInstant(nowDate.plusDays(1))),
						pb.notNull("balance")
				));

				// Starting at zero means a registry with no matching DS_I entries today gets an
				// add/withdraw of 0, not null.
				BigDecimal addWithdraw = BigDecimal.ZERO;
				for (Registry currRegistry : registriesForAddWithdraw)
				{
					addWithdraw = addWithdraw.add(currRegistry.getBalance());
				}

				ksRepDepoRegistersReport.setAddWithdrawDepo(addWithdraw);

				// A null open quantity counts as zero, while change and add/withdraw are never
				// null by this point; for example, open 1000, change -60 and add/withdraw 25 give
				// a close of 965.
				BigDecimal closeBalance = ((ksRepDepoRegistersReport.getOpenQuantity() != null) ? ksRepDepoRegistersReport.getOpenQuantity() : BigDecimal.ZERO)
						.add(ksRepDepoRegistersReport.getChangeQuantity())
						.add(ksRepDepoRegistersReport.getAddWithdrawDepo());
				ksRepDepoRegistersReport.setCloseQuantity(closeBalance);

				this.rows.add(ksRepDepoRegistersReport);
			}
			catch (Throwable e)
			{
				// The row is dropped and the loop moves on to the next registry, so the report can
				// come out with fewer rows than the query found.
				log.error("Can't create report row for registry (id = %d), skipped".formatted(registry.getId()), e);
			}
		}
	}

	// endregion
}
