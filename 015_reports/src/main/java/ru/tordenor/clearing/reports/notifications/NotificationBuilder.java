/*
 * Base for builders that fill a classpath docx template through one DOCXService per instance. The
 * constructor resolves the template URL from the subclass's getTemplateResourceName and
 * initializes the DOCXService, so the subclass's choice is read before its own constructor body
 * runs. Subclasses gather values into a ${key} map with the helpers here, name files with the
 * shared formatters, place them via createOutFile, and call docxService.insertValues. The
 * two-argument buildNotification stores outFolder and then delegates to the subclass's
 * one-argument build.
 */
package ru.tordenor.clearing.reports.notifications;

import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.company.CompanySymbols;
import ru.tordenor.clearing.reports.exceptions.ConfigException;
import ru.tordenor.platform.imdg.api.Imdg;

/**
 * Абстрактный класс для билдинга файлов уведомлений определенных категорий:
 * <br>
 * Для каждого features реализации необходимо:
 * <li> Добавить файл шаблона в resources/templates</li>
 * <li> Вернуть имя файла шаблона в функции getTemplateResourceName</li>
 * <li> В самой feature реализации переопределить функцию buildNotification </li>
 */
public abstract class NotificationBuilder {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * The yyMMddHHmmssSSS pattern gives 15 digits down to milliseconds, so files built in
	 * different milliseconds get different names.
	 */
	protected final DateTimeFormatter filenameDateTimeFormatter = DateTimeFormatter.ofPattern("yyMMddHHmmssSSS");
	protected final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	protected final DateTimeFormatter dateFormatterYYMMDD = DateTimeFormatter.ofPattern("yyMMdd");
	protected final DOCXService docxService = new DOCXService();
	/**
	 * Stays null until setOutFolder or the two-argument buildNotification sets it.
	 */
	protected File outFolder;

	/**
	 * Инициализация DocxService
	 *
	 * @param keyPattern pattern ключей, по умолчанию (null) находит все "${key}"
	 */
	protected NotificationBuilder(String keyPattern) {
		// getTemplateFile already throws for a missing resource, so init failing here mostly means
		// an invalid key pattern. Either way, construction fails with ConfigException.
		if (!this.docxService.init(getTemplateFile(), keyPattern)) {
			throw new ConfigException("Can't create NotificationBuilder: docxService not initialized");
		}
	}

	public abstract File buildNotification(final Long consumerId);

	public File buildNotification(final Long consumerId, final File outFolder) {
		// The assert runs only when assertions are enabled. Otherwise a bad folder is stored and
		// createOutFile falls back to the bare file name.
		assert outFolder != null && outFolder.isDirectory();
		setOutFolder(outFolder);
		return buildNotification(consumerId);
	}

	/**
	 * По умолчанию возвращает {@code Europe/Moscow}.
	 *
	 * @return Временная зона, в которой сгенерированы даты в документе по умолчанию
	 */
	protected ZoneId getNotificationZoneId() {
		return ZoneId.of("Europe/Moscow");
	}


	protected void fillHeaderValues(Map<String, String> valuesMap, Long notificationId) {
		LocalDate notificationDate = LocalDate.now();
		int day = notificationDate.getDayOfMonth();
		int month = notificationDate.getMonthValue();
		int year = notificationDate.getYear();
		// Fields are zero-padded, so day 5 of month 3 gives "0305" after the four-digit year.
		String dateStr = "%04d%02d%02d".formatted(year, month, day);
		valuesMap.put("${dateStr}", dateStr);
		valuesMap.put("${count}", String.valueOf(notificationId));
		valuesMap.put("${currDay}", "%02d".formatted(day));
		// The month name is written out in full in Russian rather than as a number.
		valuesMap.put("${currMonth}", notificationDate.getMonth().getDisplayName(TextStyle.FULL, new Locale("ru")));
		// Only the last two digits are kept, so a year ending in 05 gives "05".
		valuesMap.put("${currYear}", "%02d".formatted(year % 100));
	}

	protected URL getTemplateFile() {
		String templateResourceName = getTemplateResourceName();
		URL resource = null;
		try {
			resource = this.getClass().getClassLoader().getResource(templateResourceName);
			// The null check throws so that a missing resource goes through the same catch, whose
			// message then shows the URL as null.
			if (resource == null) {
				throw new Exception();
			}
		} catch (Exception e) {
			throw new ConfigException("Can't read template resource " + templateResourceName + " (URL \"" + resource + "\")", e);
		}
		log.info("Use resource: {}", resource);
		return resource;
	}

	protected String normalizeFilenameForOS(String filename) {
		// Windows does not allow ':' in file names, so colons become underscores there; names
		// elsewhere stay unchanged.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			String replaced = filename.replace(":", "_");
			return replaced;
		}
		return filename;
	}

	protected String getCompanySymbolValue(String companySymbolsSql, Imdg<CompanySymbols> companySymbolsImdg) {
		Collection<CompanySymbols> companySymbolsCollection = companySymbolsImdg.getCollectionObjectsBySQL(companySymbolsSql);
		// Only the first matching symbol row is used; with no rows the caller gets "" instead of
		// null.
		if (companySymbolsCollection.size() >= 1) {
			CompanySymbols companySymbols = companySymbolsCollection.iterator().next();
			return companySymbols.getCompanySymbolValue();
		}
		return "";
	}

	protected String getNotNull(Object value) {
		if (value == null) {
			// чтобы в документе не было null
			return "";
		} else {
			return value.toString();
		}
	}

	protected abstract String getTemplateResourceName();

	public File createOutFile(String outputFilename) {
		// An unset or non-directory outFolder yields a relative path, resolved against the
		// process's working directory.
		if (outFolder == null || !outFolder.isDirectory()) {
			return new File(outputFilename);
		}
		// фаил в папке outFolder
		return new File(outFolder, outputFilename);
	}

	public void setOutFolder(File outFolder) {
		this.outFolder = outFolder;
	}
}
