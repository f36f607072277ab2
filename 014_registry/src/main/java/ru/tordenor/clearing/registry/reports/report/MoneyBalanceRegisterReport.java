/*
 * Holds one row of the balance register: depository name, report number, date and time, currency,
 * participant, account and money balance. It has public accessors and no logic. Fields carry
 * column headers and positions 0 to 7, and the date, time and sum fields also carry format
 * patterns.
 */
package ru.tordenor.clearing.registry.reports.report;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import ru.tordenor.clearing.registry.annotation.BindByName;
import ru.tordenor.clearing.registry.annotation.BindByPosition;
import ru.tordenor.clearing.registry.annotation.ReportDate;
import ru.tordenor.clearing.registry.annotation.ReportNumber;

/**
 * Класс отчета для реестра остатков на расчетных депозитариях
 * содержит аннотации полей отчета
 * */
public class MoneyBalanceRegisterReport implements FileReport {

    /** Наименование расчетного депозитария */
    @BindByName(column = "Наименование Расчетного депозитария")
    @BindByPosition(position = 0)
    private String houseName;

    /** Номер отчета */
    @BindByName(column = "Номер отчета")
    @BindByPosition(position = 1)
    private String number;

    /** Дата */
    @BindByName(column = "Дата")
    @BindByPosition(position = 2)
    @ReportDate("dd.MM.yyyy")
    private LocalDate date;

    /** Время */
    @BindByName(column = "Время")
    @BindByPosition(position = 3)
    @ReportDate("HH:mm:ss")
    private LocalDateTime time;

    /** Код валюты */
    @BindByName(column = "Код валюты")
    @BindByPosition(position = 4)
    private String currency;

    /** Наименование Участника клиринга */
    @BindByName(column = "Краткое наименование УК")
    @BindByPosition(position = 5)
    private String company;

    /** Счет (торговый, клиринговый, внутренний счет) */
    @BindByName(column = "Номер торгового /клирингового счета/ счета внутреннего учета СПВБ")
    @BindByPosition(position = 6)
    private String account;

    /** Сумма */
    @BindByName(column = "Остаток денежных средств")
    @BindByPosition(position = 7)
    @ReportNumber("#0.00")
    private BigDecimal sum;

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    /**
     * The report number is a String, so its text is kept as set, with no numeric parsing or range.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * The time is a LocalDateTime, but its HH:mm:ss pattern covers only the time of day and not
     * the date portion.
     */
    public LocalDateTime getTime() {
        return time;
    }

    public void setTime(LocalDateTime time) {
        this.time = time;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * The account header is one long text with spaces and slashes, and a match by header needs
     * that string exactly as written.
     */
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Under #0.00 the sum keeps two decimals, so 2500 reads 2500.00 and 12.346 reads 12.35.
     */
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

}
