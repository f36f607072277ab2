/*
 * Holds one row of a depository balance register file: one security quantity for one account
 * section. Each field carries both a column header for name-based binding and a zero-based
 * position for positional binding, so the same class works whichever way the file's columns are
 * matched. The date, time and number fields also declare the text patterns their values are
 * written in. The getters and setters are plain accessors with no checks.
 */
package ru.tordenor.clearing.registry.reports.report;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import ru.tordenor.clearing.registry.annotation.BindByName;
import ru.tordenor.clearing.registry.annotation.BindByPosition;
import ru.tordenor.clearing.registry.annotation.ReportDate;
import ru.tordenor.clearing.registry.annotation.ReportNumber;

public class DepoBalanceRegisterReport implements FileReport {

    /**
     * Positions run from 0 to 7 without gaps across the eight fields; adding or reordering a
     * column means renumbering the others so positional binding stays aligned.
     */
    @BindByName(column = "Наименование Расчетного депозитария")
    @BindByPosition(position = 0)
    private String houseName;

    @BindByName(column = "Номер отчета")
    @BindByPosition(position = 1)
    private String number;

    @BindByName(column = "Дата")
    @BindByPosition(position = 2)
    @ReportDate("dd.MM.yyyy")
    private LocalDate date;

    @BindByName(column = "Время")
    @BindByPosition(position = 3)
    @ReportDate("HH:mm:ss")
    private LocalDateTime time;

    @BindByName(column = "Краткое наименование УК")
    @BindByPosition(position = 4)
    private String company;

    @BindByName(column = "Номер торгового раздела счета депо/ код раздела «к размещению/выкупу»")
    @BindByPosition(position = 5)
    private String account;

    @BindByName(column = "Код ЦБ")
    @BindByPosition(position = 6)
    private String security;

    /**
     * The quantity is declared with number pattern #0 and held as BigDecimal, so large counts are
     * not limited by a primitive range.
     */
    @BindByName(column = "Количество ЦБ")
    @BindByPosition(position = 7)
    @ReportNumber("#0")
    private BigDecimal sum;

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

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

    public LocalDateTime getTime() {
        return time;
    }

    public void setTime(LocalDateTime time) {
        this.time = time;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }
}
