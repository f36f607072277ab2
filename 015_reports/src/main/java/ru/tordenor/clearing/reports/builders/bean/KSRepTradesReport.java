/*
 * Holds one row of a trades CSV report as a plain bean that OpenCSV fills or writes through its
 * annotations. Each of the sixteen fields is bound both to a header name and to a position from 0
 * to 15, so the same class serves header-based and order-based mapping. Date-time columns use a
 * day-first pattern with a literal T before the time, one column is date-only, and the two
 * liability amounts have fixed number formats. The class has no logic beyond getters and setters,
 * so any conversion rules live entirely in the annotations.
 */
package ru.tordenor.clearing.reports.builders.bean;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;
import com.opencsv.bean.CsvNumber;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class KSRepTradesReport {
    /**
     * Positions must stay unique and run without gaps from 0 to 15; changing one number moves that
     * column in positional reading and writing while header-based mapping is unaffected.
     */
    @CsvBindByName(column = "SESSION_ID")
    @CsvBindByPosition(position = 0)
    private Long sessionId;

    /**
     * The pattern expects day.month.year, a literal T, then 24-hour time with seconds; a value
     * that lacks the time part or uses another separator fails to parse.
     */
    @CsvBindByName(column = "SESSION_DATE")
    @CsvBindByPosition(position = 1)
    @CsvDate("dd.MM.yyyy'T'HH:mm:ss")
    private LocalDateTime sessionDate;

    @CsvBindByName(column = "TR_ID")
    @CsvBindByPosition(position = 2)
    private Long trId;

    @CsvBindByName(column = "AGREEMENT_NUMBER")
    @CsvBindByPosition(position = 3)
    private String agreementNumber;

    @CsvBindByName(column = "FIRM_ID")
    @CsvBindByPosition(position = 4)
    private String firmId;

    @CsvBindByName(column = "TKR")
    @CsvBindByPosition(position = 5)
    private String tkr;

    @CsvBindByName(column = "ACCOUNT")
    @CsvBindByPosition(position = 6)
    private String account;

    @CsvBindByName(column = "DEPO_ACCOUNT")
    @CsvBindByPosition(position = 7)
    private String depoAccount;

    /**
     * The pattern writes exactly two decimal places with no grouping, so 1234.5 is written as
     * 1234.50 and 7 as 7.00.
     */
    @CsvBindByName(column = "CASH_LIABILITY")
    @CsvBindByPosition(position = 8)
    @CsvNumber(value = "#0.00", writeFormat = "#0.00")
    private BigDecimal cashLiability;

    /**
     * This pattern writes no fractional digits, so a depository amount of 12.7 is written as 13
     * and only whole quantities come out unchanged.
     */
    @CsvBindByName(column = "DEPO_LIABILITY")
    @CsvBindByPosition(position = 9)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal depoLiability;

    @CsvBindByName(column = "TRADE_NUM")
    @CsvBindByPosition(position = 10)
    private Long tradeNum;

    @CsvBindByName(column = "CLASS_CODE")
    @CsvBindByPosition(position = 11)
    private String classCode;

    @CsvBindByName(column = "TRADE_DATE")
    @CsvBindByPosition(position = 12)
    @CsvDate("dd.MM.yyyy'T'HH:mm:ss")
    private LocalDateTime tradeDate;

    @CsvBindByName(column = "STATUS")
    @CsvBindByPosition(position = 13)
    private String status;

    /**
     * This column is date-only, unlike the two date-time columns, so an input value that carries a
     * time part will not match this pattern.
     */
    @CsvBindByName(column = "REPAYM_DATE")
    @CsvBindByPosition(position = 14)
    @CsvDate("dd.MM.yyyy")
    private LocalDate repaymDate;

    @CsvBindByName(column = "LOT_CURRENCY")
    @CsvBindByPosition(position = 15)
    private String lotCurrency;


    /**
     * Accessors follow a different order from the fields; column order comes only from the
     * position annotations, never from declaration or accessor order.
     */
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

    public Long getTrId() {
        return trId;
    }

    public void setTrId(Long trId) {
        this.trId = trId;
    }

    public String getFirmId() {
        return firmId;
    }

    public void setFirmId(String firmId) {
        this.firmId = firmId;
    }

    public String getTkr() {
        return tkr;
    }

    public void setTkr(String tkr) {
        this.tkr = tkr;
    }

    public BigDecimal getCashLiability() {
        return cashLiability;
    }

    public void setCashLiability(BigDecimal cashLiability) {
        this.cashLiability = cashLiability;
    }

    public BigDecimal getDepoLiability() {
        return depoLiability;
    }

    public void setDepoLiability(BigDecimal depoLiability) {
        this.depoLiability = depoLiability;
    }

    public Long getTradeNum() {
        return tradeNum;
    }

    public void setTradeNum(Long tradeNum) {
        this.tradeNum = tradeNum;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public LocalDateTime getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(LocalDateTime tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAgreementNumber() {
        return agreementNumber;
    }

    public void setAgreementNumber(String agreementNumber) {
        this.agreementNumber = agreementNumber;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDepoAccount() {
        return depoAccount;
    }

    public void setDepoAccount(String depoAccount) {
        this.depoAccount = depoAccount;
    }

    public LocalDate getRepaymDate() {
        return repaymDate;
    }

    public void setRepaymDate(LocalDate repaymDate) {
        this.repaymDate = repaymDate;
    }

    public String getLotCurrency() {
        return lotCurrency;
    }

    public void setLotCurrency(String lotCurrency) {
        this.lotCurrency = lotCurrency;
    }
}
