package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Строка отчета о денежных нетто-позициях
 */
public class KSRepCashNettoReport {


  /** Код   клиентского   счета 	/   торгового   счета   в   АТС,
   * привязанного к счету, указанному в переменной client_code	 */
  @CsvBindByName(column = "FIRMID")
  @CsvBindByPosition(position = 0)
  private String firmId; // FIRMID

  /** № сессии   в   которой выполнено списание  */
  @CsvBindByName(column = "SESSION_ID")
  @CsvBindByPosition(position = 1)
  private Long sessionId; // SESSION_ID

  /** Время начала сессии в формате dd.MM.yyyy'T'HH:mm:ss	 */
  @CsvBindByName(column = "SESSION_DATE")
  @CsvBindByPosition(position = 2)
  @CsvDate("dd.MM.yyyy'T'HH:mm:ss")
  private LocalDateTime sessionDate; // SESSION_DATE

  /** Код лицевого счета в БЭ	 */
  @CsvBindByName(column = "ACCOUNT")
  @CsvBindByPosition(position = 3)
  private String account; // ACCOUNT

  /** Код кассы РСЦ, по которому фиксируется нетто-позиция  */
  @CsvBindByName(column = "TKR")
  @CsvBindByPosition(position = 4)
  private String tkr; // TKR

  /** Оцениваемое   (приведенное)   по   курсу   ЦБ   нетто -значение   позиции	 */
  @CsvBindByName(column = "VALUE")
  @CsvBindByPosition(position = 5)
  @CsvNumber(value = "#0.00", writeFormat = "#0.00")
  private BigDecimal value; // VALUE

  // DATE	дата формирования отчета
  @CsvBindByName(column = "DATE")
  @CsvBindByPosition(position = 6)
  @CsvDate("dd.MM.yyyy")
  private LocalDate date; // DATE

  /** Оцениваемое   обязательство   участника   перед   РСЦ,   приведенное   по   курсу	 */
  @CsvBindByName(column = "OBL_VALUE")
  @CsvBindByPosition(position = 7)
  @CsvNumber(value = "#0.00", writeFormat = "#0.00")
  private BigDecimal oblValue; // OBL_VALUE

  /** Оцениваемое   требование   участника   к   РСЦ,   приведенное   по   курсу	 */
  @CsvBindByName(column = "REQ_VALUE")
  @CsvBindByPosition(position = 8)
  @CsvNumber(value = "#0.00", writeFormat = "#0.00")
  private BigDecimal reqValue; // REQ_VALUE

  /** Валюта расчетов по выбранной кассе РСЦ  */
  @CsvBindByName(column = "LOT_CURRENCY")
  @CsvBindByPosition(position = 9)
  private String lotCurrency; // LOT_CURRENCY

  /** Нетто-позиция в валюте по выбранной кассе РСЦ  */
  @CsvBindByName(column = "CURRENCY_NETTO")
  @CsvBindByPosition(position = 10)
  private BigDecimal currencyNetto; // CURRENCY_NETTO

  /** Расчетная дата на момент выполнения отчета	 */
  @CsvBindByName(column = "TR_EXECDATE")
  @CsvBindByPosition(position = 11)
  @CsvDate("dd.MM.yyyy")
  private LocalDate trExecDate; // TR_EXECDATE

  /** Возвращает копию строки без сумм и расчетной даты */
  public KSRepCashNettoReport cloneWithoutValues() {
    // The copy keeps the identifying fields and leaves VALUE, OBL_VALUE, REQ_VALUE, CURRENCY_NETTO
    // and TR_EXECDATE null. In the file these become empty, unquoted fields.
    KSRepCashNettoReport result = new KSRepCashNettoReport();
    result.setFirmId(firmId);
    result.setSessionId(sessionId);
    result.setSessionDate(sessionDate);
    result.setAccount(account);
    result.setTkr(tkr);
    result.setDate(date);
    result.setLotCurrency(lotCurrency);
    // The result is a new object. The copied String and java.time values are immutable, so sharing
    // them with the source row has no side effects.
    return result;
  }

  public String getFirmId() {
    return firmId;
  }

  public void setFirmId(String firmId) {
    this.firmId = firmId;
  }

  public Long getSessionId() {
    return sessionId;
  }

  public void setSessionId(Long sessionId) {
    this.sessionId = sessionId;
  }

  public LocalDateTime getSessionDate() {
    return sessionDate;
  }

  public void setSessionDate(LocalDateTime sessionDate) {
    this.sessionDate = sessionDate;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getTkr() {
    return tkr;
  }

  public void setTkr(String tkr) {
    this.tkr = tkr;
  }

  /**
   * VALUE is written with two decimals, for example -1500.5 as -1500.50. The separator follows the
   * JVM default locale.
   */
  public BigDecimal getValue() {
    return value;
  }

  public void setValue(BigDecimal value) {
    this.value = value;
  }

  /**
   * DATE is written as dd.MM.yyyy without time.
   */
  public LocalDate getDate() {
    return date;
  }

  public void setDate(LocalDate date) {
    this.date = date;
  }

  public BigDecimal getOblValue() {
    return oblValue;
  }

  public void setOblValue(BigDecimal oblValue) {
    this.oblValue = oblValue;
  }

  public BigDecimal getReqValue() {
    return reqValue;
  }

  public void setReqValue(BigDecimal reqValue) {
    this.reqValue = reqValue;
  }

  public String getLotCurrency() {
    return lotCurrency;
  }

  public void setLotCurrency(String lotCurrency) {
    this.lotCurrency = lotCurrency;
  }

  public BigDecimal getCurrencyNetto() {
    return currencyNetto;
  }

  public void setCurrencyNetto(BigDecimal currencyNetto) {
    this.currencyNetto = currencyNetto;
  }

  /**
   * TR_EXECDATE is written as dd.MM.yyyy, and cloneWithoutValues leaves it unset.
   */
  public LocalDate getTrExecDate() {
    return trExecDate;
  }

  public void setTrExecDate(LocalDate trExecDate) {
    this.trExecDate = trExecDate;
  }


}
