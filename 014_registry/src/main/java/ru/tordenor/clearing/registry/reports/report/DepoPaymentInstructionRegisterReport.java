/*
 * Holds one row of a depository payment-instruction register: a transfer of a quantity of one
 * security from a debit account to a credit account, with the owner's name and code on each side.
 * Fields are bound to file columns either by header text or by zero-based positions 0 to 10. The
 * date, time and quantity fields declare the patterns their text follows. The accessors only store
 * and return values.
 */
package ru.tordenor.clearing.registry.reports.report;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import ru.tordenor.clearing.registry.annotation.BindByName;
import ru.tordenor.clearing.registry.annotation.BindByPosition;
import ru.tordenor.clearing.registry.annotation.ReportDate;
import ru.tordenor.clearing.registry.annotation.ReportNumber;

public class DepoPaymentInstructionRegisterReport implements FileReport {

    /**
     * The instruction number is typed as Long, whereas DepoBalanceRegisterReport keeps its report
     * number as a String.
     */
    @BindByName(column = "Номер распоряжения")
    @BindByPosition(position = 0)
    private Long number;

    @BindByName(column = "Дата распоряжения")
    @BindByPosition(position = 1)
    @ReportDate("dd.MM.yyyy")
    private LocalDate date;

    /**
     * Creation time uses pattern HH:mm:ss, while the day of the instruction sits in the separate
     * date field with pattern dd.MM.yyyy.
     */
    @BindByName(column = "Время формирования")
    @BindByPosition(position = 2)
    @ReportDate("HH:mm:ss")
    private LocalDateTime time;

    /**
     * Positions 3 to 5 describe the debit side (account, owner name, owner code), and 6 to 8
     * repeat the same trio for the credit side; keep the two groups parallel when editing.
     */
    @BindByName(column = "Номер торгового банковского/клирингового счета списания")
    @BindByPosition(position = 3)
    private String accountSender;

    @BindByName(column = "Наименование владельца счета списания")
    @BindByPosition(position = 4)
    private String sender;

    @BindByName(column = "Код владельца счета списания")
    @BindByPosition(position = 5)
    private String codeSender;

    @BindByName(column = "Номер торгового банковского/клирингового счета зачисления")
    @BindByPosition(position = 6)
    private String accountAddressee;

    @BindByName(column = "Наименование владельца счета зачисления")
    @BindByPosition(position = 7)
    private String addressee;

    @BindByName(column = "Код владельца счета зачисления")
    @BindByPosition(position = 8)
    private String codeAddressee;

    @BindByName(column = "Код ЦБ")
    @BindByPosition(position = 9)
    private String security;

    /**
     * Quantity of the security named at position 9, declared with number pattern #0 and held as
     * BigDecimal.
     */
    @BindByName(column = "Количество ЦБ")
    @BindByPosition(position = 10)
    @ReportNumber("#0")
    private BigDecimal amount;

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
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

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
