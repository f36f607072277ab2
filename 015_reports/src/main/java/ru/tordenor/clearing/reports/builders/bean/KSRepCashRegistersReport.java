/*
 * Holds one row of a CSV document of per-register daily balances for a firm, account and
 * instrument. A row carries the opening balance, the change, the incoming or outgoing sum and the
 * closing balance, plus the register's code and name, a remark, an operation code and a currency.
 * Every field is bound both by header name and by zero-based position, so either OpenCSV mapping
 * strategy can read or write it. The bean only stores values: it does not check that the four
 * amounts agree with each other, and any field never set stays null.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Бин для документа KSRepCashRegisters-&lt;trade_num&gt;-&lt;firmid&gt;.csv
 */
public class KSRepCashRegistersReport {
    /**
     * Positions 0 to 12 are each used once, in declaration order. The date sits at index 3 here,
     * between instrument and register code, so a new column must not reuse an index already taken.
     */
    @CsvBindByName(column = "FIRMID" )
    @CsvBindByPosition(position = 0)
    private String firmId;          // Код фирмы

    @CsvBindByName(column = "ACCOUNT" )
    @CsvBindByPosition(position = 1)
    private String account;         // Счет/Раздел

    @CsvBindByName(column = "TKR" )
    @CsvBindByPosition(position = 2)
    private String tkr;             // Код инструмента

    /**
     * This is the single day the balances refer to. It is written and parsed day-first, with a
     * two-digit day and month and a four-digit year.
     */
    @CsvBindByName(column = "DATE" )
    @CsvBindByPosition(position = 3)
    @CsvDate(value = "dd.MM.yyyy")
    private LocalDate date;         // Дата

    @CsvBindByName(column = "REGISTER_CODE" )
    @CsvBindByPosition(position = 4)
    private String registerCode;    // Код регистра

    @CsvBindByName(column = "REGISTER_NAME" )
    @CsvBindByPosition(position = 5)
    private String registerName;    // Наименование регистра

    /**
     * All four amounts share the "#0.00" pattern: no grouping separator and exactly two decimals.
     * So 1500000 is written as "1500000.00" and 0.1 as "0.10".
     */
    @CsvBindByName(column = "OPEN_BALANCE" )
    @CsvBindByPosition(position = 6)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal openBalance;     // Сальдо на начало дня

    @CsvBindByName(column = "CHANGE_BALANCE" )
    @CsvBindByPosition(position = 7)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal changeBalance;   // Изменение сальдо к концу дня

    @CsvBindByName(column = "ADD_WITHDRAW" )
    @CsvBindByPosition(position = 8)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal addWithdraw;     // Поступление/списание

    @CsvBindByName(column = "CLOSE_BALANCE" )
    @CsvBindByPosition(position = 9)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal closeBalance;    // Сальдо на конец дня

    @CsvBindByName(column = "REMARKS" )
    @CsvBindByPosition(position = 10)
    private String remarks;         // Примечание

    /**
     * Holds the code of the incoming operation as a plain string. Leading zeros or letters in the
     * code are therefore written exactly as set, with no number formatting.
     */
    @CsvBindByName(column = "TRADE_NUM" )
    @CsvBindByPosition(position = 11)
    private String tradeNum;        // Код операции поступления

    @CsvBindByName(column = "CURRENCY" )
    @CsvBindByPosition(position = 12)
    private String currency;        // Код валюты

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

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public BigDecimal getOpenBalance() {
        return openBalance;
    }

    public void setOpenBalance(BigDecimal openBalance) {
        this.openBalance = openBalance;
    }

    public BigDecimal getChangeBalance() {
        return changeBalance;
    }

    public void setChangeBalance(BigDecimal changeBalance) {
        this.changeBalance = changeBalance;
    }

    public BigDecimal getAddWithdraw() {
        return addWithdraw;
    }

    public void setAddWithdraw(BigDecimal addWithdraw) {
        this.addWithdraw = addWithdraw;
    }

    public BigDecimal getCloseBalance() {
        return closeBalance;
    }

    public void setCloseBalance(BigDecimal closeBalance) {
        this.closeBalance = closeBalance;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
