/*
 * Generic pipeline that turns a collection of input beans into a one-sheet XLSX file. buildReport
 * sorts the input, maps each item through toRow and drops nulls, sorts the rows, then writes a
 * header row and one sheet row per report object by reflection over the report class's fields.
 * BindByPosition gives the column, BindByName the header text, and ReportNumber or ReportDate the
 * cell format. Subclasses supply reportName, toRow and getReportClass and may override the sort
 * hooks and the file name. Errors while mapping escape as RuntimeException, while errors while
 * writing are logged and give null.
 */
package ru.tordenor.clearing.registry.reports.builders;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.tordenor.clearing.registry.annotation.BindByName;
import ru.tordenor.clearing.registry.annotation.BindByPosition;
import ru.tordenor.clearing.registry.annotation.ReportDate;
import ru.tordenor.clearing.registry.annotation.ReportNumber;
import ru.tordenor.clearing.registry.reports.bean.TordenorDBBase;
import ru.tordenor.clearing.registry.reports.report.FileReport;

public abstract class XLSXReportBuilder<R extends FileReport, I extends TordenorDBBase> {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * DateTimeFormatter is immutable, so one static instance serves every builder and thread.
	 */
	protected static DateTimeFormatter dateTimeFormatter_YYMMDDHHmmssSSS = DateTimeFormatter.ofPattern("yyMMddHHmmssSSS");

	/**
	 * @return базовое имя для названия отчёта.
	 */
	protected abstract String reportName();

	protected abstract R toRow(I input);

	protected Collection<I> sortInput(Collection<I> input) {
		return input;
	}

	protected Collection<R> sortOutput(Collection<R> rows) {
		return rows;
	}

	protected String getReportFilename() {
		// The current local time, down to milliseconds, makes the name, e.g. money_register_
		// followed by 15 digits in yyMMddHHmmssSSS order.
		return "%s_%s".formatted(reportName(), dateTimeFormatter_YYMMDDHHmmssSSS.format(LocalDateTime.now()));
	}
	
	public File buildReport(Collection<I> inputObj, File outFolder) {
		// The assert runs only with JVM assertions on; otherwise a null input fails at size() and
		// is wrapped below.
		assert outFolder != null && outFolder.isDirectory() && inputObj != null;

		List<R> rows;
		try {
			rows = new ArrayList<>(inputObj.size());

			// Sorting comes before mapping, so a stateful toRow, such as the balance builder's,
			// sees items in that order.
			inputObj = sortInput(inputObj);

			for (I input : inputObj) {
				R row = toRow(input);
				// A null from toRow means the item gives no row.
				if (row != null) {
					rows.add(row);
				}
			}
			// toList returns an unmodifiable list.
			rows = sortOutput(rows).stream().toList();
		} catch (Exception e) {
			// Any failure in sorting or mapping is rethrown, unlike writing failures below, which
			// return null.
			throw new RuntimeException("Unknown exception", e);
		}
		File reportFile = new File(outFolder, normalizeFilenameForOS(getReportFilename() + ".xlsx"));
		log.debug("Создание отчёта {} в файл \"{}\"", reportName(), reportFile.getPath());
		try {
			// The report class needs a no-argument constructor; the instance is only used to read
			// its class's fields.
			Constructor<? extends R> constructor = Objects.requireNonNull(getReportClass()).getDeclaredConstructor();
			R objTemplate = constructor.newInstance();

			// getDeclaredFields returns this class's own fields only, in no guaranteed order.
			Field[] declaredFields = objTemplate.getClass().getDeclaredFields();
			List<String> headers = new ArrayList<>();
			for(Field field : declaredFields){
				BindByPosition positionAnnotation = field.getAnnotation(BindByPosition.class);
				BindByName nameAnnotation = field.getAnnotation(BindByName.class);
				if(positionAnnotation != null && nameAnnotation != null){
					int position = positionAnnotation.position();
					String columnName = nameAnnotation.column();
					// add(index) inserts and shifts entries, so a position larger than the current
					// list size throws IndexOutOfBoundsException, which ends in the null return; a
					// field with only one of the two annotations gets no header.
					headers.add(position, columnName);
				}
			}
			int rowIdx = 0;
			Workbook workbook = null;
			try{
				workbook = new XSSFWorkbook();
				Sheet sheet = workbook.createSheet(reportName());
				// Row 0 holds headers, and data starts at row 1.
				Row xlsxRow = sheet.createRow(rowIdx++);
				int headerIdx = 0;
				for (String header : headers) {
					// Headers are placed by list index, not by the position attribute.
					Cell cell = xlsxRow.createCell(headerIdx++, CellType.STRING);
					cell.setCellValue(header);
				}

				// The caches hold one CellStyle per distinct format string, so styles are reused
				// instead of made per cell.
				Map<String, CellStyle> dateStyles = new HashMap<>();
				Map<String, CellStyle> numberStyles = new HashMap<>();

				for(R obj : rows) {
					xlsxRow = sheet.createRow(rowIdx++);
					// Data cells need only BindByPosition, so a field without BindByName still
					// gets data but no header.
					for (Field field : obj.getClass().getDeclaredFields()) {
						BindByPosition positionAnnotation = field.getAnnotation(BindByPosition.class);
						if (positionAnnotation != null) {
							//Может вызваться исключение InaccessibleObjectException на версиях java 9+
							field.setAccessible(true);
							Object rawValue = field.get(obj);
							// A null field value leaves no cell at all.
							if(rawValue != null) {
								int position = positionAnnotation.position();
								Cell cell = xlsxRow.createCell(position);
								Class<?> type = field.getType();
								if(type == BigDecimal.class || type == Long.class || type == Integer.class){
									if(type == BigDecimal.class){
										ReportNumber csvNumberAnnotation = field.getAnnotation(ReportNumber.class);
										// Every BigDecimal field must carry ReportNumber; without
										// it this line throws, and the report returns null.
										String writeFormat = csvNumberAnnotation.value();
										CellStyle style = numberStyles.get(writeFormat);
										if (style == null) {
											style = workbook.createCellStyle();
											DataFormat format = workbook.createDataFormat();
											// The whole annotation value is the cache key, but the
											// format drops its first character: "X0.00" becomes
											// "0.00".
											style.setDataFormat(format.getFormat(writeFormat.substring(1))); //первый символ формата отбрасываем
											numberStyles.put(writeFormat, style);
										}
										BigDecimal value = (BigDecimal) field.get(obj);
										// The value is stored as a double, so digits beyond double
										// precision are rounded.
										cell.setCellValue(value.doubleValue());
										cell.setCellStyle(style);
									} else {
										Number number = (Number) field.get(obj);
										// Long and Integer values are both written through
										// longValue.
										cell.setCellValue(number.longValue());
									}
								} else if (type == LocalDate.class || type == LocalDateTime.class) {
									// Date and date-time fields must carry ReportDate for the same
									// reason.
									ReportDate csvDateAnnotation = field.getAnnotation(ReportDate.class);
									String formatStr = csvDateAnnotation.value();
									CellStyle cellStyle = dateStyles.get(formatStr);
									if (cellStyle == null) {
										CreationHelper creationHelper = workbook.getCreationHelper();
										short formatIdx = creationHelper.createDataFormat().getFormat(formatStr);
										cellStyle = workbook.createCellStyle();
										cellStyle.setDataFormat(formatIdx);
										dateStyles.put(formatStr, cellStyle);
									}
									cell.setCellStyle(cellStyle);
									if(type == LocalDate.class){
										LocalDate date = (LocalDate) field.get(obj);
										// java.sql.Date and Timestamp are java.util.Date subtypes,
										// so POI stores them as date serial numbers read in the
										// default zone.
										cell.setCellValue(Date.valueOf(date));
									} else{
										LocalDateTime time = (LocalDateTime) field.get(obj);
										cell.setCellValue(Timestamp.valueOf(time));
									}
								} else {
									// остальные типы записываем строкой
									Object objValue = field.get(obj);
									if(objValue != null)
									{
										// Any other type is written as its String.valueOf text.
										String value = String.valueOf(objValue);
										cell.setCellValue(value);
									}
								}
							}
						}
					}
				}
			} finally {
				// The workbook is saved even when filling it failed part way, so a partly filled
				// file can be left before the error reaches the catch.
				if(workbook != null){
					try (FileOutputStream out = new FileOutputStream(reportFile)) {
						workbook.write(out);
					}
					// The workbook is closed only after its output stream has closed.
					workbook.close();
				}
			}

		} catch (Exception e) {
			log.error("Can't create XLSX report", e);
			// Callers get null instead of an exception when writing fails.
			return null;
		}

		log.trace("Отчёт {} создан.", reportName());
		return reportFile;
	}

	protected abstract Class<R> getReportClass();

	protected String normalizeFilenameForOS(String filename) {
		// On Windows colons are replaced by underscores; on other systems the name is kept as is.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			return filename.replace(":", "_");
		} else {
			return filename;
		}
	}
}
