/*
 * Holds one row of the liabilities register as eleven fields with public accessors and no logic.
 * Each field is tagged with a lowercase column header and a zero-based position from 0 to 10. Only
 * balance carries a number pattern, and only settlement_date carries a date pattern.
 */
package ru.tordenor.clearing.registry.reports.report;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.tordenor.clearing.registry.annotation.BindByName;
import ru.tordenor.clearing.registry.annotation.BindByPosition;
import ru.tordenor.clearing.registry.annotation.ReportDate;
import ru.tordenor.clearing.registry.annotation.ReportNumber;

/**
 * Класс отчета для реестра обязательств
 * содержит аннотации полей отчета
 * */
public class LiabilitiesRegistryReport implements FileReport {

    /**
     * These fields have no doc comments, so the annotations are the only record of which column
     * each one maps to. Changing a header text or a position changes that mapping.
     */
    @BindByName(column = "имя")
    @BindByPosition(position = 0)
    private String short_name;
    @BindByName(column = "клиринговый код")
    @BindByPosition(position = 1)
    private String clearing_code;
    @BindByName(column = "счет")
    @BindByPosition(position = 2)
    private String account;
    @BindByName(column = "код регистра")
    @BindByPosition(position = 3)
    private String registry_code;
    @BindByName(column = "статус")
    @BindByPosition(position = 4)
    private String registry_status;
    @BindByName(column = "инструмент валюта")
    @BindByPosition(position = 5)
    private String security_symbol;
    /**
     * The balance pattern #0.00 gives two decimals and at least one integer digit with no grouping
     * separator, so 1000 reads 1000.00 and 0.1 reads 0.10.
     */
    @BindByName(column = "баланс")
    @BindByPosition(position = 6)
    @ReportNumber("#0.00")
    private BigDecimal balance;
    @BindByName(column = "дата расчета")
    @BindByPosition(position = 7)
    @ReportDate("dd.MM.yyyy")
    private LocalDate settlement_date;
    @BindByName(column = "продукт")
    @BindByPosition(position = 8)
    private String contract;
    @BindByName(column = "тип сессии")
    @BindByPosition(position = 9)
    private String session_type;
    /**
     * The trade number is a String, so its text is kept exactly as set, including any leading
     * zeros, and no numeric range applies.
     */
    @BindByName(column = "номер сделки")
    @BindByPosition(position = 10)
    private String executionNumber;

    /**
     * Accessor names keep the underscores of their fields, for example getShort_name, so bean
     * property names taken from the getters keep those underscores too.
     */
    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getClearing_code() {
        return clearing_code;
    }

    public void setClearing_code(String clearing_code) {
        this.clearing_code = clearing_code;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegistry_code() {
        return registry_code;
    }

    public void setRegistry_code(String registry_code) {
        this.registry_code = registry_code;
    }

    public String getRegistry_status() {
        return registry_status;
    }

    public void setRegistry_status(String registry_status) {
        this.registry_status = registry_status;
    }

    public String getSecurity_symbol() {
        return security_symbol;
    }

    public void setSecurity_symbol(String security_symbol) {
        this.security_symbol = security_symbol;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public LocalDate getSettlement_date() {
        return settlement_date;
    }

    public void setSettlement_date(LocalDate settlement_date) {
        this.settlement_date = settlement_date;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getSession_type() {
        return session_type;
    }

    public void setSession_type(String session_type) {
        this.session_type = session_type;
    }

    public String getExecutionNumber() {
        return executionNumber;
    }

    public void setExecutionNumber(String executionNumber) {
        this.executionNumber = executionNumber;
    }
}
