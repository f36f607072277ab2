/*
 * Builds an NCMP notification docx for one company. It reads the company, its CLRN profile
 * document, its INN, CLRC and RGRC symbols and its INFO account from grid maps, puts their values
 * under ${...} keys, and has the inherited DOCXService fill the template into a timestamped file.
 * A missing company, blank clearing code, missing profile document or missing account ends the
 * build with a log entry and null.
 */
package ru.tordenor.clearing.reports.notifications;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.account.Account;
import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.profile.ProfileDocument;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

@Component
public class NCMPNotificationBuilder extends NotificationBuilder {
	private final Logger log = LoggerFactory.getLogger(getClass());
	private final Imdg<Company> companyImdg;
	private final Imdg<ProfileDocument> profileDocumentImdg;
	private final Imdg<Account> accountImdg;
	private final Imdg<CompanySymbols> companySymbolsImdg;

	public NCMPNotificationBuilder(final ImdgProvider imdgProvider) {
		// A null pattern makes DOCXService use its default ${...} key pattern. The base
		// constructor reads the template name through getTemplateResourceName before this body
		// runs, which works because the override returns a constant.
		super(null);
		// Each map is fetched once by name and reused by every build on this instance.
		this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
		this.profileDocumentImdg = imdgProvider.getImdg("Map_ProfileDocument", ProfileDocument.class);
		this.accountImdg = imdgProvider.getImdg("Map_Account", Account.class);
		this.companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
	}

	@Override
	public File buildNotification(final Long consumerId) {
		// get single company object
		Company company = (Company) this.companyImdg.getSingleObjectByID(consumerId);
		if (company == null) {
			log.error("Company for companyId={} is null", consumerId);
			return null;
		}
		// check clearing_code
		String companyClearingCode = company.getClearingCode();
		// isBlank also rejects empty or whitespace-only codes, because the code becomes part of
		// the output file name.
		if (StringUtils.isBlank(companyClearingCode)) {
			log.error("Company.clearing_code for companyId={} is null", consumerId);
			return null;
		}

		// get ProfileDocument
		String profileDocumentSql = "companyId = %d AND documentType = CLRN".formatted(consumerId);
		ProfileDocument profileDocument = null;
		Collection<ProfileDocument> profileDocuments = this.profileDocumentImdg.getCollectionObjectsBySQL(profileDocumentSql);
		// Only the first profile document the grid returns is used. An empty result falls through
		// to the warning at the end.
		if (profileDocuments.size() >= 1) {
			profileDocument = profileDocuments.iterator().next();

			// get companyId.INN
			String companySymbolsValueINN = getCompanySymbolValue("companyId = %d AND companySymbol = %s".formatted(consumerId,
					CompanySymbol.INN.getKey()), this.companySymbolsImdg);
			// get companyId.CLRC
			String companySymbolValueCLRC = getCompanySymbolValue("companyId = %d AND companySymbol = %s".formatted(consumerId,
					CompanySymbol.CLRC.getKey()), this.companySymbolsImdg);
			// получить RGRC
			String companySymbolValueRGRC = getCompanySymbolValue("companyId = %d AND companySymbol = %s".formatted(consumerId,
					CompanySymbol.RGRC.getKey()), this.companySymbolsImdg);
			// get account
			String accountSql = "companyId = %d AND accountType = INFO".formatted(consumerId);
			Account account = null;
			Collection<Account> accounts = this.accountImdg.getCollectionObjectsBySQL(accountSql);
			// As with the profile document, only the first INFO account is used.
			if (accounts.size() >= 1) {
				account = accounts.iterator().next();
				// fill template
				Map<String, String> valuesForTemplate = new HashMap<>();
				// Keys include the ${ and } delimiters because DOCXService looks up the whole
				// pattern match, braces included, in this map. Dates use dd.MM.yyyy for the issue
				// date and yyMMdd for today.
				valuesForTemplate.put("${issDate}", profileDocument.getIssueDate().format(this.dateFormatter));
				valuesForTemplate.put("${date}", LocalDate.now().format(this.dateFormatterYYMMDD));
				valuesForTemplate.put("${profileDocumentNumber}", getNotNull(profileDocument.getNumber()));
				valuesForTemplate.put("${companyFullName}", getNotNull(company.getFullName()));
				valuesForTemplate.put("${companyShortName}", getNotNull(company.getShortName()));
				// getCompanySymbolValue returns "" when no symbol row exists, so these keys are
				// always present and the key check still passes.
				valuesForTemplate.put("${companySymbolsValueINN}", companySymbolsValueINN);
				valuesForTemplate.put("${companySymbolValueCLRC}", companySymbolValueCLRC);
				valuesForTemplate.put("${companySymbolValueRGRC}", companySymbolValueRGRC);
				valuesForTemplate.put("${accountINFO}", getNotNull(account.getAccount()));

				// create out file and Fill template; return result code
				// NCMP.${companyClearingCode}.${time}.docx
				String outputFilename = normalizeFilenameForOS("NCMP.%s.%s.docx".formatted(companyClearingCode,
						this.filenameDateTimeFormatter.format(LocalDateTime.now())));
				// The file goes into outFolder when one is set, otherwise it is resolved against
				// the working directory.
				File outputFile = createOutFile(outputFilename);
				try {
					// With checkKeys true, DOCXService refuses to write if the template holds a
					// ${...} key that is not among those put above. Extra map keys are allowed.
					this.docxService.insertValues(outputFile, valuesForTemplate, true);
					return outputFile;
				} catch (Exception e) {
					log.error("Can't insert values into template.", e);
					return null;
				}
			}
			log.warn("Account with sql {} not found", accountSql);
			return null;
		}
		log.warn("ProfileDocument with sql {} not found", profileDocumentSql);
		return null;
	}

	@Override
	protected String getTemplateResourceName() {
		return "templates/NCMP_TEMPLATE.docx";
	}
}
