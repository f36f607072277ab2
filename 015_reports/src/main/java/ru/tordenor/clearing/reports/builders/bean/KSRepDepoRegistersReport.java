/*
 * Holds one row of a CSV document of daily quantity balances per depository register. A row
 * carries the firm, account, instrument, date, security type, register code and name, then the
 * opening quantity, change, transfer quantity and closing quantity, a remark and a document code.
 * Every field is bound by header name and by a zero-based position from 0 to 12, so the class fits
 * both name-based and position-based OpenCSV mapping. It stores values only and does not relate
 * the four quantities to each other; unset fields stay null.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Бин для документа KSRepDepoRegisters-&lt;trade_num&gt;-&lt;firmid&gt;.csv
 */
public class KSRepDepoRegistersReport {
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
     * The date sits at position 3, before the security type. It uses the day-first pattern, with a
     * two-digit day and month and a four-digit year.
     */
    @CsvBindByName(column = "DATE" )
    @CsvBindByPosition(position = 3)
    @CsvDate(value = "dd.MM.yyyy")
    private LocalDate date;         // Дата

    @CsvBindByName(column = "SECURITYID" )
    @CsvBindByPosition(position = 4)
    private String securityId;      // Вид ценной бумаги

    @CsvBindByName(column = "REGISTER_CODE" )
    @CsvBindByPosition(position = 5)
    private String registerCode;    // Код регистра

    @CsvBindByName(column = "REGISTER_NAME" )
    @CsvBindByPosition(position = 6)
    private String registerName;    // Наименование регистра

    /**
     * All four quantities share the "#0" pattern: whole numbers with no grouping, so 10000 is
     * written as "10000". Any fractional part set on these BigDecimals does not appear in the
     * output.
     */
    @CsvBindByName(column = "OPEN_QUANTITY" )
    @CsvBindByPosition(position = 7)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal openQuantity;    // Сальдо на начало дня

    @CsvBindByName(column = "CHANGE_QUANTITY" )
    @CsvBindByPosition(position = 8)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal changeQuantity;  // Изменение сальдо к концу дня

    /**
     * The header name ADD_WITHDRAW_DEPO is set in the annotation, not taken from the field name.
     * Renaming the field leaves the CSV column unchanged, while editing the annotation changes the
     * header that readers match on.
     */
    @CsvBindByName(column = "ADD_WITHDRAW_DEPO" )
    @CsvBindByPosition(position = 9)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal addWithdrawDepo; // Перевод в/из Моя позиция

    @CsvBindByName(column = "CLOSE_QUANTITY" )
    @CsvBindByPosition(position = 10)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal closeQuantity;   // Сальдо на конец дня

    /**
     * Plain text with no format annotation, written as set.
     */
    @CsvBindByName(column = "REMARKS" )
    @CsvBindByPosition(position = 11)
    private String remarks;         // Примечание

    /**
     * This is the last column, at position 12. A new field would take position 13 to keep
     * positional output in step with the existing layout.
     */
    @CsvBindByName(column = "TRADE_NUM" )
    @CsvBindByPosition(position = 12)
    private String tradeNum;        // Код документа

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

    public String getRegisterName() {
        return registerName;
    }

    public void setRegisterName(String registerName) {
        this.registerName = registerName;
    }

    public BigDecimal getOpenQuantity() {
        return openQuantity;
    }

    public void setOpenQuantity(BigDecimal openQuantity) {
        this.openQuantity = openQuantity;
    }

    public BigDecimal getChangeQuantity() {
        return changeQuantity;
    }

    public void setChangeQuantity(BigDecimal changeQuantity) {
        this.changeQuantity = changeQuantity;
    }

    public BigDecimal getAddWithdrawDepo() {
        return addWithdrawDepo;
    }

    public void setAddWithdrawDepo(BigDecimal addWithdrawDepo) {
        this.addWithdrawDepo = addWithdrawDepo;
    }

    public BigDecimal getCloseQuantity() {
        return closeQuantity;
    }

    public void setCloseQuantity(BigDecimal closeQuantity) {
        this.closeQuantity = closeQuantity;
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
}
