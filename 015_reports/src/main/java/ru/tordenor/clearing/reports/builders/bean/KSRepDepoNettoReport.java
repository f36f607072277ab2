/*
 * Holds one row of a CSV document of net depository positions per clearing session. A row carries
 * the firm, session number and timestamp, account, instrument, security identifier, a whole-number
 * value and a settlement date. Each field is bound by header name and by a zero-based position
 * from 0 to 7, so either OpenCSV mapping strategy fits. Unset fields stay null, and the session
 * number is a Long object, so it can be null too.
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
 * Бин для документа KSRepDepoNetto-&lt;trade_num&gt;-&lt;firmid&gt;.csv
 */
public class KSRepDepoNettoReport {
    @CsvBindByName(column = "FIRMID" )
    @CsvBindByPosition(position = 0)
    private String firmId;          // Код фирмы

    @CsvBindByName(column = "SESSION_ID" )
    @CsvBindByPosition(position = 1)
    private Long sessionId;         // Номер клиринговой сессии

    /**
     * Unlike the other dates in these rows, this one carries a time. The pattern joins a day-first
     * date and a 24-hour time with a literal T: day, month and year, then T, then hours, minutes
     * and seconds.
     */
    @CsvBindByName(column = "SESSION_DATE" )
    @CsvBindByPosition(position = 2)
    @CsvDate(value = "dd.MM.yyyy'T'HH:mm:ss")
    private LocalDateTime sessionDate;  // Дата клиринга

    @CsvBindByName(column = "ACCOUNT" )
    @CsvBindByPosition(position = 3)
    private String account;         // Счет/Раздел

    @CsvBindByName(column = "TKR" )
    @CsvBindByPosition(position = 4)
    private String tkr;             // Код инструмента

    @CsvBindByName(column = "SECURITYID" )
    @CsvBindByPosition(position = 5)
    private String securityId;

    /**
     * "#0" writes a whole number with no grouping and no decimals, so any fraction does not appear
     * in the output. For example, 250 is written as "250".
     */
    @CsvBindByName(column = "VALUE" )
    @CsvBindByPosition(position = 6)
    @CsvNumber(value = "#0", writeFormat = "#0")
    private BigDecimal value;

    /**
     * A plain day-first date, kept in its own column apart from the session timestamp, so the two
     * can differ.
     */
    @CsvBindByName(column = "DATE" )
    @CsvBindByPosition(position = 7)
    @CsvDate(value = "dd.MM.yyyy")
    private LocalDate date;         // Дата расчета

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

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }
}
