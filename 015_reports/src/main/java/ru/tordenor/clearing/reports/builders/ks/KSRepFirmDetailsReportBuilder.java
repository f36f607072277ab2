/*
 * Builds one CSV row of firm details for each company whose workflow status is Active. For each
 * company, collect looks up its INN and CPP company symbols and its first document of type cntr.
 * It then fills the trading code, full name, tax identifiers and agreement number, date and name
 * from them. A failure for one company is logged, and only that company's row is dropped.
 */
package ru.tordenor.clearing.reports.builders.ks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.clearing.reports.builders.CSVReportBuilder;
import ru.tordenor.clearing.reports.builders.EmptyParams;
import ru.tordenor.clearing.reports.builders.bean.KSRepFirmDetailsReport;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.enumeration.DocumentTypes;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.enumeration.WorkflowStatus;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Deprecated
@Component
public class KSRepFirmDetailsReportBuilder
	extends CSVReportBuilder<EmptyParams, KSRepFirmDetailsReport>
{
	// ## FIELDS
	
	// region Imdg
	
	private final Imdg<Company> companyImdg;
	private final Imdg<CompanySymbols> companySymbolsImdg;
	private final Imdg<ProfileDocument> profileDocumentImdg;

	// endregion
	
	private List<KSRepFirmDetailsReport> rows = null;

	// ## CONSTRUCTORS

	public KSRepFirmDetailsReportBuilder(ImdgProvider imdgProvider)
	{
		this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
		this.companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
		this.profileDocumentImdg = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
	}

	// ## METHODS

	// region CSVReportBuilder

	@Override
	protected List<KSRepFirmDetailsReport> getRows()
	{
		// Null until collect has run; each run replaces the list.
		return this.rows;
	}

	@Override
	public ReportBuilderType getReportType()
	{
		return ReportBuilderType.KS_REP_FIRM_DETAILS;
	}

	@Override
	public ReportKeys getReportKey()
	{
		return ReportKeys.KS_REP_FIRM_DETAILS;
	}

	@Override
	public Class<EmptyParams> getParamsClass()
	{
		return EmptyParams.class;
	}

	@Override
	public Class<KSRepFirmDetailsReport> getReportClass()
	{
		return KSRepFirmDetailsReport.class;
	}

	@Override
	protected void collect(EmptyParams params)
	{
		// Only Active companies are read, so no per-row status check is needed, unlike in the
		// registry reports.
		Collection<Company> companies = this.companyImdg.getCollectionObjectsByFieldValues(Map.of("workflowStatus", WorkflowStatus.Active.getKey()));

		log.debug("Found {} Company", companies.size());

		this.rows = new ArrayList<>(companies.size());

		for (Company company: companies)
		{
			try
			{
				// Each lookup takes the first match, so if a company has several INN symbols or
				// contract documents, which one is used depends on the order the Imdg returns them
				// in.
				CompanySymbols innCompanySymbol = this.companySymbolsImdg.getFirstObjectByFieldValues(Map.of(
					"companyId", company.getId(),
					"companySymbol", CompanySymbol.INN.getKey()
				));

				CompanySymbols cppCompanySymbol = this.companySymbolsImdg.getFirstObjectByFieldValues(Map.of(
					"companyId", company.getId(),
					"companySymbol", CompanySymbol.CPP.getKey()
				));

				ProfileDocument profileDocument = this.profileDocumentImdg.getFirstObjectByFieldValues(Map.of(
					"companyId", company.getId(),
					"documentType", DocumentTypes.cntr.getKey()
				));

				KSRepFirmDetailsReport ksRepFirmDetailsReport = new KSRepFirmDetailsReport();

				ksRepFirmDetailsReport.setFirmId(company.getTradingCode());
				// A missing INN or CPP symbol leaves that column null instead of skipping the
				// company.
				ksRepFirmDetailsReport.setPartInn((innCompanySymbol != null) ? innCompanySymbol.getCompanySymbolValue() : null);
				ksRepFirmDetailsReport.setPartKpp((cppCompanySymbol != null) ? cppCompanySymbol.getCompanySymbolValue() : null);
				ksRepFirmDetailsReport.setFirmName(company.getFullName());

				// Without a cntr document, the agreement number, date and name all stay unset.
				if (profileDocument != null)
				{
					ksRepFirmDetailsReport.setAgreementNumber(profileDocument.getNumber());
					ksRepFirmDetailsReport.setAgreementDate(profileDocument.getIssueDate());
					ksRepFirmDetailsReport.setAgreementName(profileDocument.getName());
				}

				this.rows.add(ksRepFirmDetailsReport);
			}
			catch (Throwable e)
			{
				log.error("Can't create report row for company (id = %d), skipped".formatted(company.getId()), e);
			}
		}
	}

	// endregion
}
