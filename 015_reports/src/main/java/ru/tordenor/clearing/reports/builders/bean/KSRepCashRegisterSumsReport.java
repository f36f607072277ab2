/*
 * Holds one row of a CSV document listing register sum changes: firm, account, instrument,
 * register code, a signed amount with its time and date, an operation code and type, and a
 * currency. Each field carries two bindings, a header name and a zero-based column index, so the
 * same class works with either a name-based or a position-based OpenCSV mapping strategy. The
 * getters and setters only store and return values, with no computation, and any field never set
 * stays null.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

/**
 * Бин для документа KSRepCashRegisterSums-&lt;trade_num&gt;-&lt;firmid&gt;.csv
 */
public class KSRepCashRegisterSumsReport {
    /**
     * Column positions run from 0 to 9 without gaps and follow declaration order. When adding or
     * moving a field, keep every index unique so positional reading and writing stay aligned with
     * the header layout.
     */
    @CsvBindByName(column = "FIRMID" )
    @CsvBindByPosition(position = 0)
    private String firmId;        // Код фирмы

    @CsvBindByName(column = "ACCOUNT" )
    @CsvBindByPosition(position = 1)
    private String account;       // Счет/Раздел

    @CsvBindByName(column = "TKR" )
    @CsvBindByPosition(position = 2)
    private String tkr;           // Код инструмента

    @CsvBindByName(column = "REGISTER_CODE" )
    @CsvBindByPosition(position = 3)
    private String registerCode;  // Код регистра

    /**
     * The "#0.00" pattern writes at least one integer digit, no grouping separator and exactly two
     * decimals. So 1234.5 is written as "1234.50" and a reduction of 7 as "-7.00".
     */
    @CsvBindByName(column = "ADD_SUM" )
    @CsvBindByPosition(position = 4)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal addSum;    // Увеличение(+)/уменьшение(-) вариационной маржи

    /**
     * Time and date go to two separate columns. "HH:mm:ss" is a 24-hour clock, and the date
     * pattern below puts the day first, with a two-digit day and month and a four-digit year.
     */
    @CsvBindByName(column = "ADD_TIME" )
    @CsvBindByPosition(position = 5)
    @CsvDate(value = "HH:mm:ss")
    private LocalTime addTime;    // Время

    @CsvBindByName(column = "ADD_DATE" )
    @CsvBindByPosition(position = 6)
    @CsvDate(value = "dd.MM.yyyy")
    private LocalDate addDate;    // Дата

    @CsvBindByName(column = "TRADE_NUM" )
    @CsvBindByPosition(position = 7)
    private String tradeNum;      // Код операции

    @CsvBindByName(column = "OPER_TYPE" )
    @CsvBindByPosition(position = 8)
    private String operType;      // Тип операции

    @CsvBindByName(column = "CURRENCY" )
    @CsvBindByPosition(position = 9)
    private String currency;      // Код валюты

    public String getFirmId() {
        return firmId;
    }

    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public BigDecimal getAddSum() {
        return addSum;
    }

    public void setAddSum(BigDecimal addSum) {
        this.addSum = addSum;
    }

    public LocalTime getAddTime() {
        return addTime;
    }

    public void setAddTime(LocalTime addTime) {
        this.addTime = addTime;
    }

    public LocalDate getAddDate() {
        return addDate;
    }

    public void setAddDate(LocalDate addDate) {
        this.addDate = addDate;
    }

    public String getTkr() {
        return tkr;
    }

    public void setTkr(String tkr) {
        this.tkr = tkr;
    }

    public String getTradeNum() {
        return tradeNum;
    }

    public void setTradeNum(String tradeNum) {
        this.tradeNum = tradeNum;
    }

    public String getOperType() {
        return operType;
    }

    public void setOperType(String operType) {
        this.operType = operType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
