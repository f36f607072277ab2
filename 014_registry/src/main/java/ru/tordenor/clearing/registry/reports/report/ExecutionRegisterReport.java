/*
 * Holds one row of the trade register as plain mutable fields, one per report column, with public
 * getters and setters and no logic of its own. Each field carries two ways to locate its column:
 * the exact header text and a zero-based position, and here the positions run from 0 to 16 with no
 * gaps or repeats. Date, time and number fields also carry a format pattern. Implementing
 * FileReport lets this row type be handled alongside the other register row classes.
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
 * Класс отчета для реестра сделок
 * содержит аннотации полей отчета
 * */
public class ExecutionRegisterReport implements FileReport {

    /** Наименование клиринговой организации */
    @BindByName(column = "Наименование биржи")
    @BindByPosition(position = 0)
    private String clearingOrganization;

    /** Дата заключения сделки */
    @BindByName(column = "Дата заключения сделки")
    @BindByPosition(position = 1)
    @ReportDate("dd.MM.yyyy")
    private LocalDate tradingDate;

    /** Дата расчета/исполнения сделки */
    @BindByName(column = "Дата исполнения")
    @BindByPosition(position = 2)
    @ReportDate("dd.MM.yyyy")
    private LocalDate settlementDate;

    /** Номер сделки в Торговой системе */
    @BindByName(column = "Идентификационный номер сделки в Торговой системе")
    @BindByPosition(position = 3)
    private Long exchangeExecutionId;

    /** Время заключения сделки в Торговой системе */
    @BindByName(column = "Время заключения сделки в Торговой системе")
    @BindByPosition(position = 4)
    @ReportDate("HH:mm:ss")
    private LocalDateTime exchangeExecutionTime;

    /** Код ценной бумаги */
    @BindByName(column = "Код БИ")
    @BindByPosition(position = 5)
    private String security;

    /** Дата возврата */
    @BindByName(column = "Дата возврата")
    @BindByPosition(position = 6)
    @ReportDate("dd.MM.yyyy")
    private LocalDate refundDate;

    /** Код участника торгов – продавца */
    @BindByName(column = "Код УК - продавца")
    @BindByPosition(position = 7)
    private String sellerCode;

    /** Наименование участника торгов – продавца */
    @BindByName(column = "Наименование УК - продавца")
    @BindByPosition(position = 8)
    private String seller;

    /** Торгово-клиринговый регистр продавца */
    @BindByName(column = "ТКР продавца")
    @BindByPosition(position = 9)
    private String sellerTkr;

    /** Код участника торгов – покупателя */
    @BindByName(column = "Клиринговый код покупателя")
    @BindByPosition(position = 10)
    private String buyerCode;

    /** Наименование участника торгов – покупателя */
    @BindByName(column = "Наименование компании-покупателя")
    @BindByPosition(position = 11)
    private String buyer;

    /** Торгово-клиринговый регистр покупателя */
    @BindByName(column = "Торгово-клиринговый регистр покупателя")
    @BindByPosition(position = 12)
    private String buyerTkr;

    /** Сумма сделки */
    @BindByName(column = "Сумма сделки")
    @BindByPosition(position = 13)
    @ReportNumber("#0.00")
    private BigDecimal amount;

    /** Количество ценных бумаг, шт. */
    @BindByName(column = "Количество ценных бумаг")
    @BindByPosition(position = 14)
    @ReportNumber("#0")
    private BigDecimal quantity;

    /** Статус */
    @BindByName(column = "Статус")
    @BindByPosition(position = 15)
    private String status;

    /** Рынок/подрынок */
    @BindByName(column = "Код режима")
    @BindByPosition(position = 16)
    private String market;

    /**
     * Like every field in this class, the exchange name is null until its setter is called,
     * because the class declares no constructor and relies on the default one.
     */
    public String getClearingOrganization() {
        return clearingOrganization;
    }

    public void setClearingOrganization(String clearingOrganization) {
        this.clearingOrganization = clearingOrganization;
    }

    /**
     * The trade date is a LocalDate tagged with dd.MM.yyyy, meaning a two-digit day and a
     * two-digit month followed by a four-digit year, separated by dots.
     */
    public LocalDate getTradingDate() {
        return tradingDate;
    }

    public void setTradingDate(LocalDate tradingDate) {
        this.tradingDate = tradingDate;
    }

    public LocalDate getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(LocalDate settlementDate) {
        this.settlementDate = settlementDate;
    }

    /**
     * The trade id is a Long, so it holds only whole numbers in the signed 64-bit range, and it is
     * null until set.
     */
    public Long getExchangeExecutionId() {
        return exchangeExecutionId;
    }

    public void setExchangeExecutionId(Long exchangeExecutionId) {
        this.exchangeExecutionId = exchangeExecutionId;
    }

    /**
     * The field is a LocalDateTime, but its pattern HH:mm:ss describes only hours on a 24-hour
     * clock, minutes and seconds, so the date portion of the value is not part of that pattern.
     */
    public LocalDateTime getExchangeExecutionTime() {
        return exchangeExecutionTime;
    }

    public void setExchangeExecutionTime(LocalDateTime exchangeExecutionTime) {
        this.exchangeExecutionTime = exchangeExecutionTime;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    /**
     * The refund date uses the same dd.MM.yyyy pattern as the trade and settlement dates.
     */
    public LocalDate getRefundDate() {
        return refundDate;
    }

    public void setRefundDate(LocalDate refundDate) {
        this.refundDate = refundDate;
    }

    /**
     * Seller fields sit at positions 7 to 9 as code, name and register, and buyer fields mirror
     * them at 10 to 12. The buyer headers are worded differently from the seller ones, so each
     * header must be kept exactly as written rather than derived from its counterpart.
     */
    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getSellerTkr() {
        return sellerTkr;
    }

    public void setSellerTkr(String sellerTkr) {
        this.sellerTkr = sellerTkr;
    }

    public String getBuyerCode() {
        return buyerCode;
    }

    public void setBuyerCode(String buyerCode) {
        this.buyerCode = buyerCode;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getBuyerTkr() {
        return buyerTkr;
    }

    public void setBuyerTkr(String buyerTkr) {
        this.buyerTkr = buyerTkr;
    }

    /**
     * Returns the amount as stored, with whatever scale the setter received. Its pattern #0.00, in
     * DecimalFormat syntax, means at least one integer digit and exactly two decimals, so 1234.5
     * reads 1234.50 and 0.5 reads 0.50.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Quantity is a BigDecimal rather than an integer type, yet its pattern #0 has no fraction
     * digits. Under that pattern 150 reads 150, and a fractional part is rounded away, so 150.6
     * reads 151.
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * Status is free text, and no allowed values are checked here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMarket() {
        return market;
    }

    /**
     * Market is the last column, at position 16, so a new column appended after it would take
     * position 17 to keep the sequence unbroken.
     */
    public void setMarket(String market) {
        this.market = market;
    }
}
