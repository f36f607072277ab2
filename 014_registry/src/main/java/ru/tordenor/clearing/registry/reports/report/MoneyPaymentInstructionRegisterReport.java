/*
 * Holds one row of the payment instruction register, with public accessors and no logic. The row
 * has an instruction number, date and creation time, then the debit side's account, owner name and
 * owner code, then the credit side's same three, then the currency and amount. Fields carry column
 * headers and zero-based positions 0 to 10. Sender fields sit at 3 to 5 and addressee fields at 6
 * to 8, both in the order account, name, code.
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
 * Класс отчета для реестра поручений на списание/зачисление ДС
 * содержит аннотации полей отчета
 * */
public class MoneyPaymentInstructionRegisterReport implements FileReport {

    /** Номер распоряжения */
    @BindByName(column = "Номер распоряжения")
    @BindByPosition(position = 0)
    private Long number;

    /** Дата распоряжения */
    @BindByName(column = "Дата распоряжения")
    @BindByPosition(position = 1)
    @ReportDate("dd.MM.yyyy")
    private LocalDate date;

    /** Время формирования */
    @BindByName(column = "Время формирования")
    @BindByPosition(position = 2)
    @ReportDate("HH:mm:ss")
    private LocalDateTime time;

    /** Номер счета (торгового банковского, клирингового) списывающей стороны */
    @BindByName(column = "Номер торгового банковского/клирингового счета списания")
    @BindByPosition(position = 3)
    private String accountSender;

    /** Наименование владельца счета списывающей стороны */
    @BindByName(column = "Наименование владельца счета списания")
    @BindByPosition(position = 4)
    private String sender;

    /** Код владельца счета списывающей стороны */
    @BindByName(column = "Код владельца счета списания")
    @BindByPosition(position = 5)
    private String codeSender;

    /** Номер счета (торгового банковского, клирингового) зачисляющей стороны */
    @BindByName(column = "Номер торгового банковского/клирингового счета зачисления")
    @BindByPosition(position = 6)
    private String accountAddressee;

    /** Наименование владельца счета зачисляющей стороны */
    @BindByName(column = "Наименование владельца счета зачисления")
    @BindByPosition(position = 7)
    private String addressee;

    /** Код владельца счета зачисляющей стороны */
    @BindByName(column = "Код владельца счета зачисления")
    @BindByPosition(position = 8)
    private String codeAddressee;

    /** Код валюты перечисляемых ДС */
    @BindByName(column = "Код валюты")
    @BindByPosition(position = 9)
    private String currencyCode;

    /** Сумма денежных средств */
    @BindByName(column = "Сумма денежных средств")
    @BindByPosition(position = 10)
    @ReportNumber("#0.00")
    private BigDecimal sum;

    /**
     * The instruction number is a Long, so it holds only whole numbers, and it is null until set.
     */
    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    /**
     * The instruction date uses dd.MM.yyyy: a two-digit day and month and a four-digit year,
     * joined by dots.
     */
    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * The creation time is a LocalDateTime, but its HH:mm:ss pattern describes only hours, minutes
     * and seconds.
     */
    public LocalDateTime getTime() {
        return time;
    }

    public void setTime(LocalDateTime time) {
        this.time = time;
    }

    /**
     * The debit-side account at position 3 is mirrored by the credit-side account at position 6.
     * Both are text, so account numbers keep any leading zeros.
     */
    public String getAccountSender() {
        return accountSender;
    }

    public void setAccountSender(String accountSender) {
        this.accountSender = accountSender;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * The owner code is separate from the owner name at position 4, and both are free text with no
     * check that they belong to the same owner.
     */
    public String getCodeSender() {
        return codeSender;
    }

    public void setCodeSender(String codeSender) {
        this.codeSender = codeSender;
    }

    public String getAccountAddressee() {
        return accountAddressee;
    }

    public void setAccountAddressee(String accountAddressee) {
        this.accountAddressee = accountAddressee;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getCodeAddressee() {
        return codeAddressee;
    }

    public void setCodeAddressee(String codeAddressee) {
        this.codeAddressee = codeAddressee;
    }

    /**
     * The currency code is free text and is not checked against any list here.
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Under #0.00 the amount keeps two decimals and at least one integer digit, so 75 reads 75.00
     * and 0.125 reads 0.12 with DecimalFormat's default half-even rounding.
     */
    public BigDecimal getSum() {
        return sum;
    }

    /**
     * The setter stores whatever it is given, including null or a negative value, with no
     * validation.
     */
    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }
}
