/*
 * Holds one row of a CSV document of register quantity changes for securities. A row carries the
 * firm, account, instrument, security type, register code, a signed whole-number change with its
 * time and date, a document code and an operation type. Each field has a header name and a
 * zero-based position from 0 to 9, so either OpenCSV mapping strategy can read or write rows. The
 * class only stores values: nothing checks the sign or range of the change, and unset fields stay
 * null.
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
 * Бин для документа KSRepDepoRegisterQuantities-&lt;trade_num&gt;-&lt;firmid&gt;.csv
 */
public class KSRepDepoRegisterQuantitiesReport {
    @CsvBindByName(column = "FIRMID" )
    @CsvBindByPosition(position = 0)
    private String firmId;          // Код фирмы

    @CsvBindByName(column = "ACCOUNT" )
    @CsvBindByPosition(position = 1)
    private String account;         // Счет/Раздел

    @CsvBindByName(column = "TKR" )
    @CsvBindByPosition(position = 2)
    private String tkr;             // Код инструмента

    @CsvBindByName(column = "SECURITYID" )
    @CsvBindByPosition(position = 3)
    private String securityId;      // Вид ценной бумаги

    @CsvBindByName(column = "REGISTER_CODE" )
    @CsvBindByPosition(position = 4)
    private String registerCode;    // Код регистра

    /**
     * Quantities use "#0", unlike the two-decimal money sums: no grouping and no decimals. So 1200
     * is written as "1200" and a decrease of 50 as "-50".
     */
    @CsvBindByName(column = "ADD_QUANTITY" )
    @CsvBindByPosition(position = 5)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal addQuantity; // Изменение

    /**
     * The time and date of the change are split into two columns, a 24-hour "HH:mm:ss" time and a
     * day-first date. Each is parsed back with its own pattern, so the two columns must stay
     * paired when reordering.
     */
    @CsvBindByName(column = "ADD_TIME" )
    @CsvBindByPosition(position = 6)
    @CsvDate(value = "HH:mm:ss")
    private LocalTime addTime;      // Время

    @CsvBindByName(column = "ADD_DATE" )
    @CsvBindByPosition(position = 7)
    @CsvDate(value = "dd.MM.yyyy")
    private LocalDate addDate;      // Дата

    /**
     * Kept as a plain string, so the code is written exactly as set, with no number formatting
     * applied.
     */
    @CsvBindByName(column = "TRADE_NUM" )
    @CsvBindByPosition(position = 8)
    private String tradeNum;        // Код документа

    @CsvBindByName(column = "OPER_TYPE" )
    @CsvBindByPosition(position = 9)
    private String operType;        // Тип операции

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

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public BigDecimal getAddQuantity() {
        return addQuantity;
    }

    public void setAddQuantity(BigDecimal addQuantity) {
        this.addQuantity = addQuantity;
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
}
