/*
 * One row of the executed-deal CSV report, read by the opencsv column-position mapping. Each
 * field's position fixes its column, and its column name becomes the header text. The header array
 * is sized by the field count and indexed by position, so positions must stay 0 to 8 with no gaps.
 * Date fields carry their output pattern and BigDecimal fields their number format. The accessors
 * only copy values, with no checks, so any field may be null.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Строка отчета об исполненных сделках
 */
public class ExecutedDealReport {

  /** Транспортный код валюты */
  @CsvBindByName(column = "SECURITYID")
  @CsvBindByPosition(position = 0)
  private String   securityId;                 // SECURITYID

  /** Номер сделки (отмены) */
  @CsvBindByName(column = "TRADENO")
  @CsvBindByPosition(position = 1)
  private Long     tradeNo;                    // TRADENO

  /** Дата сделки */
  @CsvBindByName(column = "TRADEDATE")
  @CsvBindByPosition(position = 2)
  @CsvDate("yyyy-MM-dd")
  private LocalDate tradeDate;                 // TRADEDATE

  /** Время сделки */
  @CsvBindByName(column = "TRADETIME")
  @CsvBindByPosition(position = 3)
  @CsvDate("HH:mm:ss")
  private LocalDateTime tradeTime;             // TRADETIME

  /** Расчетная дата по сделке (отмене) */
  @CsvBindByName(column = "SETTLEDATE")
  @CsvBindByPosition(position = 4)
  @CsvDate("yyyy-MM-dd")
  private LocalDate settleDate;                // SETTLEDATE

  /** Код расчетов */
  @CsvBindByName(column = "SETTLECODE")
  @CsvBindByPosition(position = 5)
  private String   settleCode;                 // SETTLECODE

  /** Цена */
  @CsvBindByName(column = "PRICE")
  @CsvBindByPosition(position = 6)
  @CsvNumber(value = "#0.000000", writeFormat = "#0.000000")
  private BigDecimal price;                     // PRICE

  /** Количество */
  @CsvBindByName(column = "QUANTITY")
  @CsvBindByPosition(position = 7)
  @CsvNumber(value = "#0", writeFormat = "#0")
  private BigDecimal quantity;                  // QUANTITY

  /** Стоимость */
  @CsvBindByName(column = "VALUE")
  @CsvBindByPosition(position = 8)
  @CsvNumber(value = "#0.00", writeFormat = "#0.00")
  private BigDecimal value;                     // VALUE

  public String getSecurityId() {
    return securityId;
  }

  public void setSecurityId(String securityId) {
    this.securityId = securityId;
  }

  public Long getTradeNo() {
    return tradeNo;
  }

  public void setTradeNo(Long tradeNo) {
    this.tradeNo = tradeNo;
  }

  public LocalDate getTradeDate() {
    return tradeDate;
  }

  public void setTradeDate(LocalDate tradeDate) {
    this.tradeDate = tradeDate;
  }

  /**
   * Only the time of day is written, because the HH:mm:ss pattern drops the date part of this
   * LocalDateTime; the date goes out separately in tradeDate.
   */
  public LocalDateTime getTradeTime() {
    return tradeTime;
  }

  public void setTradeTime(LocalDateTime tradeTime) {
    this.tradeTime = tradeTime;
  }

  public LocalDate getSettleDate() {
    return settleDate;
  }

  public void setSettleDate(LocalDate settleDate) {
    this.settleDate = settleDate;
  }

  public String getSettleCode() {
    return settleCode;
  }

  public void setSettleCode(String settleCode) {
    this.settleCode = settleCode;
  }

  public BigDecimal getPrice() {
    return price;
  }

  /**
   * Written with six decimals, so 12.5 becomes 12.500000.
   */
  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public BigDecimal getQuantity() {
    return quantity;
  }

  /**
   * The #0 format writes no fractional part, so a quantity of 3 prints as 3 and any fraction is
   * rounded away.
   */
  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public BigDecimal getValue() {
    return value;
  }

  /**
   * Written with two decimals, so 1500 becomes 1500.00.
   */
  public void setValue(BigDecimal value) {
    this.value = value;
  }
}
