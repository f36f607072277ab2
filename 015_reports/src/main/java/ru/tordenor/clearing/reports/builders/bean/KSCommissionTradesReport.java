package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Строка отчета о комиссионных сделках
 */
public class KSCommissionTradesReport {

  /** Код клиентского счета / торгового счета в АТС, привязанного к счету, указанному в переменной client_code */
  @CsvBindByName(column = "FIRM_ID")
  @CsvBindByPosition(position = 0)
  private String firmId; // FIRM_ID

  /** Идентификатор инициатора сделки */
  @CsvBindByName(column = "FIRM_ID_INITIATOR")
  @CsvBindByPosition(position = 1)
  private String   firmIdInitiator; // FIRM_ID_INITIATOR

  /** Код инструмента */
  @CsvBindByName(column = "SECCODE")
  @CsvBindByPosition(position = 2)
  private String   secCode; // SECCODE

  /** Код класса инструмента */
  @CsvBindByName(column = "CLASS_CODE")
  @CsvBindByPosition(position = 3)
  private String   classCode; // CLASS_CODE

  /**
   * Номер Соглашения в формате ГГГГ-НННННННН-ХХХХ, где
   * «ГГГГ» - год заключения Соглашения;
   * «НННННННН» - порядковый в году номер Соглашения;
   * «ХХХХ» - номер дополнительного соглашения или «0000», если это первая версия Соглашения. */
  @CsvBindByName(column = "AGREEMENT_NUMBER")
  @CsvBindByPosition(position = 4)
  private String   agreementNumber; // AGREEMENT_NUMBER

  /* * Номер дополнительного соглашения или «0000», если это первая версия Соглашения */
  @CsvBindByName(column = "AGREEMENT_NUMBER_POSTFIX")
  @CsvBindByPosition(position = 5)
  private String   agreementNumberPostfix; // AGREEMENT_NUMBER_POSTFIX

  /**
   * Дата заключения Соглашения. Формат: ДД.ММ.ГГГГ, где «ДД» - день, «ММ» - месяц, «ГГГГ» - год заключения
   * Соглашения; день, месяц, год – числовое значение
   */
  @CsvBindByName(column = "AGREEMENT_DATE")
  @CsvBindByPosition(position = 6)
  @CsvDate("dd.MM.yyyy")
  private LocalDate agreementDate; // AGREEMENT_DATE

  /** Дата расчетов по Соглашению. Формат: ДД.ММ.ГГГГ, где «ДД» - день, «ММ» - месяц, «ГГГГ» - год расчетов по Соглашению */
  @CsvBindByName(column = "AGREEMENT_SETTLEMENT_DATE")
  @CsvBindByPosition(position = 7)
  @CsvDate("dd.MM.yyyy")
  private LocalDate agreementSettlementDate; // AGREEMENT_SETTLEMENT_DATE

  /**
   * Сумма денежных средств либо иных активов, предоставленных инициатором в погашение обязательств по Соглашению
   */
  @CsvBindByName(column = "SUM")
  @CsvBindByPosition(position = 8)
  @CsvNumber(value = "#0.00", writeFormat = "#0.00")
  private BigDecimal sum; // SUM

  /**
   * Дата исполнения Сделки. Формат: ДД.ММ.ГГГГ, где «ДД» - день,
   * «ММ» - месяц, «ГГГГ» - год исполнения Сделки; день, месяц, год – числовое значение
   */
  @CsvBindByName(column = "REPAYM_DATE")
  @CsvBindByPosition(position = 9)
  @CsvDate("dd.MM.yyyy")
  private LocalDate repaymDate; // REPAYM_DATE

  /** Статус исполнения условий Соглашения */
  @CsvBindByName(column = "EXEC_STATUS")
  @CsvBindByPosition(position = 10)
  private String execStatus; // EXEC_STATUS

  /** Идентификатор сделки */
  @CsvBindByName(column = "TR_ID")
  @CsvBindByPosition(position = 11)
  private Long trId; // TR_ID

  /** Код ТКР */
  @CsvBindByName(column = "TKR")
  @CsvBindByPosition(position = 12)
  private String tkr; // TKR

  /** Код счета */
  @CsvBindByName(column = "ACCOUNT")
  @CsvBindByPosition(position = 13)
  private String account; // ACCOUNT

  /** Номер сессии */
  @CsvBindByName(column = "SESSION_ID")
  @CsvBindByPosition(position = 14)
  private Long sessionId; // SESSION_ID

  /** Дата и время сессии */
  @CsvBindByName(column = "SESSION_DATE")
  @CsvBindByPosition(position = 15)
  @CsvDate("dd.MM.yyyy'T'HH:mm:ss")
  private LocalDateTime sessionDate; // SESSION_DATE

  /**
   * Positions must stay contiguous after 15, because the header array is sized by the number of
   * bound fields.
   */
  @CsvBindByName(column = "TKR_INITIATOR")
  @CsvBindByPosition(position = 16)
  private String tkrInitiator; // TKR_INITIATOR

  /**
   * Last column. 18 bound fields give a header array of length 18, so the highest position must be
   * 17.
   */
  @CsvBindByName(column = "ACCOUNT_INITIATOR")
  @CsvBindByPosition(position = 17)
  private String accountInitiator; // ACCOUNT_INITIATOR

  /**
   * A null in any field is written as an empty, unquoted value.
   */
  public String getFirmId() {
    return firmId;
  }

  public void setFirmId(String firmId) {
    this.firmId = firmId;
  }

  public String getFirmIdInitiator() {
    return firmIdInitiator;
  }

  public void setFirmIdInitiator(String firmIdInitiator) {
    this.firmIdInitiator = firmIdInitiator;
  }

  public String getSecCode() {
    return secCode;
  }

  public void setSecCode(String secCode) {
    this.secCode = secCode;
  }

  public String getAgreementNumber() {
    return agreementNumber;
  }

  public void setAgreementNumber(String agreementNumber) {
    this.agreementNumber = agreementNumber;
  }

  /**
   * AGREEMENT_NUMBER_POSTFIX is its own column. Nothing in this class derives it from
   * AGREEMENT_NUMBER.
   */
  public String getAgreementNumberPostfix() {
    return agreementNumberPostfix;
  }

  public void setAgreementNumberPostfix(String agreementNumberPrefix) {
    this.agreementNumberPostfix = agreementNumberPrefix;
  }

  /**
   * AGREEMENT_DATE, AGREEMENT_SETTLEMENT_DATE and REPAYM_DATE are written as dd.MM.yyyy.
   */
  public LocalDate getAgreementDate() {
    return agreementDate;
  }

  public void setAgreementDate(LocalDate agreementDate) {
    this.agreementDate = agreementDate;
  }

  /**
   * SUM is written with two decimals and the default locale's separator. For example, 100 gives
   * 100.00 and 7.456 gives 7.46.
   */
  public BigDecimal getSum() {
    return sum;
  }

  public void setSum(BigDecimal sum) {
    this.sum = sum;
  }

  public LocalDate getRepaymDate() {
    return repaymDate;
  }

  public void setRepaymDate(LocalDate repaymDate) {
    this.repaymDate = repaymDate;
  }

  public String getExecStatus() {
    return execStatus;
  }

  public void setExecStatus(String execStatus) {
    this.execStatus = execStatus;
  }

  public String getClassCode() {
    return classCode;
  }

  public void setClassCode(String classCode) {
    this.classCode = classCode;
  }

  public LocalDate getAgreementSettlementDate() {
    return agreementSettlementDate;
  }

  public void setAgreementSettlementDate(LocalDate agreementSettlementDate) {
    this.agreementSettlementDate = agreementSettlementDate;
  }

  /**
   * TR_ID is written as a plain number with no format pattern.
   */
  public Long getTrId() {
    return trId;
  }

  public void setTrId(Long trId) {
    this.trId = trId;
  }

  public String getTkr() {
    return tkr;
  }

  public void setTkr(String tkr) {
    this.tkr = tkr;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  /**
   * SESSION_ID is a Long, and a null id gives an empty field.
   */
  public Long getSessionId() {
    return sessionId;
  }

  public void setSessionId(Long sessionId) {
    this.sessionId = sessionId;
  }

  /**
   * SESSION_DATE is written to the second with a literal T between date and time. Milliseconds are
   * dropped.
   */
  public LocalDateTime getSessionDate() {
    return sessionDate;
  }

  public void setSessionDate(LocalDateTime sessionDate) {
    this.sessionDate = sessionDate;
  }

  /**
   * TKR_INITIATOR and ACCOUNT_INITIATOR have no descriptive comments. Their meaning rests only on
   * the column names.
   */
  public String getTkrInitiator() {
    return tkrInitiator;
  }

  public void setTkrInitiator(String tkrInitiator) {
    this.tkrInitiator = tkrInitiator;
  }

  public String getAccountInitiator() {
    return accountInitiator;
  }

  public void setAccountInitiator(String accountInitiator) {
    this.accountInitiator = accountInitiator;
  }
}
