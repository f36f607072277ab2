package ru.tordenor.clearing.reports.builders;

import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;
import com.opencsv.bean.AbstractCsvConverter;
import com.opencsv.bean.BeanField;
import com.opencsv.bean.ColumnPositionMappingStrategy;
import com.opencsv.bean.ConverterNumber;
import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvConverter;
import com.opencsv.bean.CsvNumber;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvBadConverterException;
import com.opencsv.exceptions.CsvChainedException;
import com.opencsv.exceptions.CsvFieldAssignmentException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.zennonia.classes.statics.data.misc.Session;
import ru.tordenor.platform.classes.base.TordenorObjectBase;
import ru.tordenor.platform.enumeration.ReportBuilderType;
import ru.tordenor.platform.enumeration.ReportKeys;
import ru.tordenor.platform.imdg.api.Imdg;

/**
 * Базовый класс для всех отчетов, которые генерируются в формате CSV. Необходимо объявить отчет в списке ReportKey.
 * Для получения собранных данных для отчета будет вызываться метод {@link #collect(P collectArgs)} c передачей ему аргумента,
 * переданного пользователем для создания отчета (класс аргумента должен указываться в методе {@link #getParamsClass()}).
 * Собранные данные возвращаются методом {@link #getRows()}. Функция транспонирования собранных данных в строки отчета
 * (формат) выполняется преобразованием собранных данных в список, который содержат элементы типа {@link #getReportClass()}.
 */
public abstract class CSVReportBuilder<P, R> {

  /**
   * getClass() resolves to the concrete subclass, so log entries carry the name of the actual
   * report builder.
   */
  protected final Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Same pattern as the dd.MM.yyyy'T'HH:mm:ss columns in the row beans.
   */
  protected DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy'T'HH:mm:ss");
  /**
   * Produces 15 digits, from a two-digit year down to milliseconds, so file names of one key sort
   * by creation time within a century.
   */
  protected DateTimeFormatter dateTimeFormatter_YYMMDDHHmmssSSS = DateTimeFormatter.ofPattern("yyMMddHHmmssSSS");
  protected DateTimeFormatter dateFormatter_yyyyMMdd = DateTimeFormatter.ofPattern("yyyyMMdd");

  /** Возвращает перечень объектов для дальнейшего транспонирования в файл.<br>
   * Элементы списка имеют тип {@link #getReportClass()}.
   */
  protected abstract List<R> getRows();

  /**
   * Возвращает часовой пояс отчета
   */
  protected ZoneId getReportZoneId() {
    // The zone is fixed here rather than taken from the JVM default. Subclasses override this to
    // change it.
    return ZoneId.of("Europe/Moscow");
  }

  /*** Возвращает имя будущего файла с отчетом */
  protected String getReportFilename(P collectArgs) {
    // The time is taken in getReportZoneId(). Two reports with the
    // same key created in the same millisecond get one name, and FileWriter overwrites the earlier
    // file.
    return "%s_%s".formatted(getReportKey().getKey(), dateTimeFormatter_YYMMDDHHmmssSSS.format(LocalDateTime.now(getReportZoneId())));
  }

  /** Возвращает тип построителя отчета */
  public abstract ReportBuilderType getReportType();

  /** Возвращает ключ, которому соответствует отчет */
  public abstract ReportKeys getReportKey();

  /** Возвращает класс передаваемого аргумента, который требуется для создания отчета */
  public abstract Class<P> getParamsClass();

  /** Возвращает класс элемента списка, который содержит собранные данные */
  public abstract Class<R> getReportClass();

  /** Возвращает название раздела отчета в списке отчетов */
  public String getSection() {return null;}

  /** Собирает данные по аргументу, переданному пользователем. */
  protected abstract void collect(P collectArgs);

  /**
   * Основной метод для создания отчета, основываясь на аргументах collectArgs, созданных пользователем.
   */
  public File createReport(P collectArgs, File outFolder) {
    // Checked only when the JVM runs with -ea. Without it, nothing here verifies the folder.
    assert (outFolder != null && outFolder.isDirectory());
    // ".csv" is appended before normalization, so the whole name goes through the OS-specific
    // replacement.
    File reportFile = new File(outFolder, normalizeFilenameForOS(getReportFilename(collectArgs) + ".csv"));

    // collect fills the state that getRows reads, so it must run first. Exceptions from either
    // call are outside the try below and reach the caller.
    collect(collectArgs);
    List<R> rows = getRows();
    assert (rows != null);

    // Resources close in reverse order, CSV writer first. If writing fails, the partly written
    // file stays on disk while null is returned.
    try (Writer writer = new FileWriter(reportFile);
         ICSVWriter icsvWriter = new CustomCSVWriter(writer)
    ) {

      CustomStrategy<R> customStrategy = new CustomStrategy<>();
      customStrategy.setType(getReportClass());
      // The explicit "\n" line end keeps the output the same on every OS.
      StatefulBeanToCsv<R> sbc = new StatefulBeanToCsvBuilder(icsvWriter)
              .withMappingStrategy(customStrategy)
              .withLineEnd("\n")
              .withSeparator(',')
              .withQuotechar('"')
              .build();

      // When rows are present, StatefulBeanToCsv takes the header from
      // CustomStrategy.generateHeader before the first row.
      if (!rows.isEmpty()) {
        sbc.write(rows);
      }
      else {
        // если список пустой, то генерируем правильное наименование заголовка
        Constructor<R> constructor = getReportClass().getDeclaredConstructor();
        // The row class needs an accessible no-argument constructor. Otherwise the exception is
        // caught below and null is returned.
        R obj = constructor.newInstance();
        String[] headers = customStrategy.generateHeader(obj);
        // Written straight to the file writer, bypassing the CSV writer: every name is quoted, and
        // no line end follows.
        writer.write("\"" + String.join("\",\"", headers) + "\"");
      }
    }
    catch (Exception e) {
      log.error("Can't create report", e);
      return null;
    }

    return reportFile;
  }

  protected String normalizeFilenameForOS(String filename) {
    // Only colons are replaced, and only when os.name contains "windows" in any letter case.
    if (System.getProperty("os.name").toLowerCase().contains("windows")) {
      return filename.replace(":", "_");
    }
    return filename;
  }

  /** Возвращает перечень идентификаторов сессий за текущий день */
  protected List<Long> getSessionIdsForCurrentDate(Imdg<Session> sessionImdg) {
    // LocalDate.now() uses the JVM default zone, not getReportZoneId().
    Collection<Session> sessionForCurrentDay = sessionImdg.getCollectionObjectsByFieldValues(Map.of("clearingDate", LocalDate.now()));
    // The set drops duplicate ids. The resulting list has no defined order and cannot be modified.
    Set<Long> sessionIds = sessionForCurrentDay.stream()
            .map(TordenorObjectBase::getId)
            .collect(Collectors.toSet());
    return sessionIds.stream().toList();
  }

  /**
   * Writes empty values as bare empty fields instead of "".
   */
  static class CustomCSVWriter extends CSVWriter {
    public CustomCSVWriter(Writer writer) {
      super(writer);
    }

    @Override
    protected void writeNext(String[] nextLine, boolean applyQuotesToAll, Appendable appendable) throws IOException {
      // заменяем пустые значения на null, чтобы для них не ставились кавычки
      if (nextLine != null) {
        // The caller's array is changed in place.
        for (int i = 0; i < nextLine.length; i++) {
          // Both null and "" become null. Whitespace-only values are kept and quoted.
          if (StringUtils.isEmpty(nextLine[i])) {
            nextLine[i] = null;
          }
        }
      }

      // CSVWriter writes a null element as nothing between separators, without quotes.
      super.writeNext(nextLine, applyQuotesToAll, appendable);
    }
  }

  static class CustomStrategy<T> extends ColumnPositionMappingStrategy<T> {

    @Override
    public String[] generateHeader(T bean) throws CsvRequiredFieldEmptyException {
      // Called for its side effects. Its return value is discarded.
      super.generateHeader(bean);

      // Every bound field needs both annotations, or this throws NullPointerException. Positions
      // must run 0..n-1 without gaps, or indexing fails or leaves null headers.
      String[] headers = new String[getFieldMap().values().size()];

      for (BeanField<T, Integer> field : getFieldMap().values()) {
        CsvBindByPosition positionAnnotation = field.getField().getAnnotation(CsvBindByPosition.class);
        CsvBindByName nameAnnotation = field.getField().getAnnotation(CsvBindByName.class);
        headers[positionAnnotation.position()] = nameAnnotation.column();
      }

      return headers;
    }

    @Override
    public String[] transmuteBean(T bean) throws CsvFieldAssignmentException, CsvChainedException {
      String[] result = super.transmuteBean(bean);
      return result;
    }

    @Override
    protected CsvConverter determineConverter(Field field, Class<?> elementType, String locale, String writeLocale, Class<? extends AbstractCsvConverter> customConverter) throws CsvBadConverterException {
      Object o = super.determineConverter(field, elementType, locale, writeLocale, customConverter);

      // Only BigDecimal fields get this converter, with the JVM default locale for reading and
      // writing. For example, "#0.00" writes 12.5 as "12,50" under a Russian locale and "12.50"
      // under an English one.
      if (o instanceof ConverterNumber && field.getType() == BigDecimal.class) {
        CsvNumber csvNumberAnnotation = field.getAnnotation(CsvNumber.class);
        // A ConverterNumber on a BigDecimal field implies a @CsvNumber annotation, so it is read
        // without a null check.
        String formatValue = csvNumberAnnotation.value();
        String writeFormat = csvNumberAnnotation.writeFormat();
        o = new ConverterNumber(BigDecimal.class,
                Locale.getDefault().toString(),         // locale of the file being read back in
                Locale.getDefault().toString(),        // locale the file is being written out in
                Locale.getDefault(),
                formatValue,
                writeFormat);
      }

      return (CsvConverter) o;
    }
  }
}
