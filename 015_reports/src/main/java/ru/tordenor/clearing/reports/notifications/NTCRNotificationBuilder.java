/*
 * Builds an NTCR notification docx for one trading clearing registry. It reads the registry, then
 * its owning company and the company's CLRC symbol, maps their values to ${...} keys, and fills
 * the template into a timestamped file named after the company's clearing code. A missing
 * registry, creation time, company or clearing code returns null after an error log.
 */
package ru.tordenor.clearing.reports.notifications;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.zennonia.classes.statics.data.company.Company;
import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.zennonia.classes.statics.data.registry.TradingClearingRegistry;
import ru.tordenor.platform.enumeration.CompanySymbol;
import ru.tordenor.platform.imdg.api.Imdg;
import ru.tordenor.platform.imdg.api.ImdgProvider;

/**
 * Билдит уведомления по категории {@code NTCR}:
 * <br>
 * Регистрация торгово-клирингового регистра
 */
@Component
public class NTCRNotificationBuilder extends NotificationBuilder {
	private final Logger log = LoggerFactory.getLogger(getClass());

	private final Imdg<Company> companyImdg;
	private final Imdg<TradingClearingRegistry> tradingClearingRegistryImdg;
	private final Imdg<CompanySymbols> companySymbolsImdg;

	public NTCRNotificationBuilder(final ImdgProvider imdgProvider) {
		super(null);
		// Unlike the NCMP builder, this one calls waitAvailable on the provider before fetching
		// the maps.
		imdgProvider.waitAvailable();
		this.companyImdg = imdgProvider.getImdg("Map_Company", Company.class);
		this.tradingClearingRegistryImdg = imdgProvider.getImdg("Map_TradingClearingRegistry", TradingClearingRegistry.class);
		this.companySymbolsImdg = imdgProvider.getImdg("Map_CompanySymbols", CompanySymbols.class);
	}

	@Override
	public File buildNotification(final Long consumerId) {

		// Here consumerId is the registry id; the company is reached through the registry's
		// companyId.
		TradingClearingRegistry tradingClearingRegistry = (TradingClearingRegistry) this.tradingClearingRegistryImdg
				.getSingleObjectByID(consumerId);
		if (tradingClearingRegistry == null) {
			log.error("TradingClearingRegistry for Id={} is null", consumerId);
			return null;
		}

		Instant createdAt = tradingClearingRegistry.getCreated();
		// The creation time is required because it is the only source of the ${createdAt} date.
		if (createdAt == null) {
			log.error("TradingClearingRegistry.created for id={} is null", consumerId);
			return null;
		}

		Company company = (Company) this.companyImdg.getSingleObjectByID(tradingClearingRegistry.getCompanyId());
		if (company == null) {
			log.error("Company for companyId={} is null", consumerId);
			return null;
		}
		// check clearing_code
		String companyClearingCode = company.getClearingCode();
		if (StringUtils.isBlank(companyClearingCode)) {
			log.error("Company.clearing_code for companyId={} is null", consumerId);
			return null;
		}

		String companySymbolValueCLRC = getCompanySymbolValue("companyId = %d AND companySymbol = %s".formatted(
				tradingClearingRegistry.getCompanyId(), CompanySymbol.CLRC.getKey()), this.companySymbolsImdg);

		// fill template
		Map<String, String> valuesForTemplate = new HashMap<>();
		// The instant is turned into a calendar date in getNotificationZoneId's zone. For example,
		// 22:30 UTC is 01:30 in Moscow (UTC+3), so the document shows the next day.
		valuesForTemplate.put("${createdAt}", this.dateFormatter.format(createdAt.atZone(getNotificationZoneId()).toLocalDate()));
		valuesForTemplate.put("${date}", LocalDate.now().format(this.dateFormatterYYMMDD));
		// getNotNull turns absent registry fields into "" so the text never reads "null".
		valuesForTemplate.put("${TCRCode}", getNotNull(tradingClearingRegistry.getCode()));
		valuesForTemplate.put("${companyFullName}", getNotNull(company.getFullName()));
		valuesForTemplate.put("${companyShortName}", getNotNull(company.getShortName()));
		valuesForTemplate.put("${companySymbolValueCLRC}", companySymbolValueCLRC);
		valuesForTemplate.put("${TCRPurpose}", getNotNull(tradingClearingRegistry.getTradingClearingRegistryPurpose()));
		valuesForTemplate.put("${TCRMoneyAccountId}", getNotNull(tradingClearingRegistry.getMoneyAccountId()));
		valuesForTemplate.put("${TCRDepoAccountId}", getNotNull(tradingClearingRegistry.getDepoAccountId()));

		// create out file and Fill template; return result code
		// NTCR.$clearing_code.$date.docx
		String outputFilename = "NTCR.%s.%s.docx".formatted(companyClearingCode,
				this.filenameDateTimeFormatter.format(LocalDateTime.now()));
		// On Windows, colons in the clearing code become underscores. The 15-digit timestamp
		// contains no colons.
		outputFilename = normalizeFilenameForOS(outputFilename);
		File outputFile = createOutFile(outputFilename);
		try {
			// checkKeys true requires every ${...} key in the template to be among the nine put
			// above.
			this.docxService.insertValues(outputFile, valuesForTemplate, true);
			return outputFile;
		} catch (Exception e) {
			log.error("Can't insert values into template.", e);
			return null;
		}
	}

	@Override
	protected String getTemplateResourceName() {
		// The path is resolved from the classpath root by getTemplateFile.
		return "templates/NTCR_TEMPLATE.docx";
	}
}
