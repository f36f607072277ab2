/*
 * Base bean for a single trade execution, carrying the fields shared by the currency, securities
 * and deposit variants. Subclasses add their own fields and report their kind through type().
 * Identity rests solely on exchangeExecutionId: equals and hashCode ignore every other field, and
 * equals also requires the exact same runtime class. All state is plain mutable fields set through
 * setters.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

/**
 * Свойства, общие для исполнения сделок по валюте, ценным бумагам, депозитам
 */
public abstract class ExecutionCommon  extends BusinessObject {

    /**
     * Sole identity key for equals and hashCode; changing it after the object is put in a HashSet
     * or used as a HashMap key leaves the entry unreachable.
     */
    protected Long exchangeExecutionId;

    /**
     * Point in time of the execution, unlike tradingDate and clearingDate, which are calendar
     * dates without a time zone.
     */
    protected Instant exchangeExecutionTime;

    protected LocalDate tradingDate;

    /**
     * Pairs with counterPartyTradingClearingRegistryId further down, giving one numeric reference
     * per side alongside the string forms that follow.
     */
    protected Long tradingClearingRegistryId;

    // В случае если одна из сторон находится внутри платформы
    protected String partyTradingClearingRegistry;

    // В случае если одна из сторон находится внутри платформы
    protected String counterPartyTradingClearingRegistry;

    protected String market;

    /**
     * price, lots, quantity and interestAmount are BigDecimal so values keep their exact scale;
     * compare them with compareTo, since BigDecimal.equals treats 1.0 and 1.00 as different.
     */
    protected BigDecimal price;

    protected BigDecimal lots;

    protected BigDecimal quantity;

    protected BigDecimal interestAmount;

    /**
     * Free-form string, not tied to any enum in this class.
     */
    protected String side;

    protected String settlementCurrency;

    /**
     * companyId and counterPartyId are numeric references; companyIdFromCompany and
     * counterPartyIdFromCompany further down hold separate string values.
     */
    protected Long companyId;

    protected Long duration;

    /**
     * The security is described three ways (full name, symbol and numeric id), each set
     * independently.
     */
    protected String securityFullName;

    protected String securitySymbol;

    protected Long securityId;

    protected Long counterPartyId;

    protected String coverageStatus;

    protected Long sessionId;

    /**
     * Calendar date set separately from tradingDate; nothing here requires the two to match.
     */
    protected LocalDate clearingDate;

    protected Long counterPartyTradingClearingRegistryId;

    /**
     * From here on the fields are private, so subclasses reach them only through the accessors,
     * unlike the protected fields above.
     */
    private String sellerTkrCode;

    private String buyerTkrCode;

    private String counterPartyIdFromCompany;

    private String companyIdFromCompany;

    private String buyerCode;

    private String sellerCode;

    private String buyer;

    private String seller;

    /**
     * Independent of coverageStatus; neither is checked against a fixed set of values here.
     */
    private String status;

    /**
     * Each concrete subclass returns its own constant, letting callers branch on the kind without
     * instanceof checks.
     */
    public abstract ExecutionType type();

    public LocalDate getClearingDate() {
        return clearingDate;
    }

    public void setClearingDate(LocalDate value) {
        this.clearingDate = value;
    }

    public Long getExchangeExecutionId() {
        return exchangeExecutionId;
    }

    public void setExchangeExecutionId(Long value) {
        this.exchangeExecutionId = value;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String value) {
        this.side = value;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String value) {
        this.market = value;
    }

    public LocalDate getTradingDate() {
        return tradingDate;
    }

    public void setTradingDate(LocalDate value) {
        this.tradingDate = value;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String value) {
        this.securitySymbol = value;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long value) {
        this.securityId = value;
    }

    public BigDecimal getInterestAmount() {
        return interestAmount;
    }

    public void setInterestAmount(BigDecimal value) {
        this.interestAmount = value;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal value) {
        this.price = value;
    }

    public BigDecimal getLots() {
        return lots;
    }

    public void setLots(BigDecimal value) {
        this.lots = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    public Instant getExchangeExecutionTime() {
        return exchangeExecutionTime;
    }

    public void setExchangeExecutionTime(Instant value) {
        this.exchangeExecutionTime = value;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long value) {
        this.duration = value;
    }

    public Long getTradingClearingRegistryId() {
        return tradingClearingRegistryId;
    }

    public void setTradingClearingRegistryId(Long value) {
        this.tradingClearingRegistryId = value;
    }

    public String getPartyTradingClearingRegistry() {
        return partyTradingClearingRegistry;
    }

    public void setPartyTradingClearingRegistry(String partyTradingClearingRegistry) {
        this.partyTradingClearingRegistry = partyTradingClearingRegistry;
    }

    public String getCounterPartyTradingClearingRegistry() {
        return counterPartyTradingClearingRegistry;
    }

    public void setCounterPartyTradingClearingRegistry(String counterPartyTradingClearingRegistry) {
        this.counterPartyTradingClearingRegistry = counterPartyTradingClearingRegistry;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long value) {
        this.companyId = value;
    }

    public Long getCounterPartyId() {
        return counterPartyId;
    }

    public void setCounterPartyId(Long value) {
        this.counterPartyId = value;
    }

    public String getSecurityFullName() {
        return securityFullName;
    }

    public void setSecurityFullName(String value) {
        this.securityFullName = value;
    }

    public String getSettlementCurrency() {
        return settlementCurrency;
    }

    public void setSettlementCurrency(String value) {
        this.settlementCurrency = value;
    }

    public String getCoverageStatus() {
        return coverageStatus;
    }

    public void setCoverageStatus(String value) {
        this.coverageStatus = value;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long value) {
        this.sessionId = value;
    }

    public Long getCounterPartyTradingClearingRegistryId() {
        return counterPartyTradingClearingRegistryId;
    }

    public void setCounterPartyTradingClearingRegistryId(Long counterPartyTradingClearingRegistryId) {
        this.counterPartyTradingClearingRegistryId = counterPartyTradingClearingRegistryId;
    }

    public String getSellerTkrCode() {
        return sellerTkrCode;
    }

    public void setSellerTkrCode(String sellerTkrCode) {
        this.sellerTkrCode = sellerTkrCode;
    }

    public String getCounterPartyIdFromCompany() {
        return counterPartyIdFromCompany;
    }

    public void setCounterPartyIdFromCompany(String counterPartyIdFromCompany) {
        this.counterPartyIdFromCompany = counterPartyIdFromCompany;
    }

    public String getCompanyIdFromCompany() {
        return companyIdFromCompany;
    }

    public void setCompanyIdFromCompany(String companyIdFromCompany) {
        this.companyIdFromCompany = companyIdFromCompany;
    }

    public String getBuyerCode() {
        return buyerCode;
    }

    public void setBuyerCode(String buyerCode) {
        this.buyerCode = buyerCode;
    }

    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getBuyerTkrCode() {
        return buyerTkrCode;
    }

    public void setBuyerTkrCode(String buyerTkrCode) {
        this.buyerTkrCode = buyerTkrCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference short-circuits to true before any id comparison.
        if (this == o) return true;
        // getClass rather than instanceof: an ExecutionFond and an ExecutionCurrency with the same
        // exchangeExecutionId are not equal, and equality stays symmetric across subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        ExecutionCommon that = (ExecutionCommon) o;

        // Null-safe comparison: two objects of one class whose ids are both null count as equal,
        // so such executions collapse into a single entry in a set.
        return getExchangeExecutionId() != null ? getExchangeExecutionId().equals(that.getExchangeExecutionId()) : that.getExchangeExecutionId() == null;

    }

    @Override
    public int hashCode() {
        // Hash mirrors equals by using only the id: for id 5 it is 31 * 1 + 5 = 36, and for a null
        // id it is 31, so all null-id objects share one bucket.
        int result = 1;
        result = 31 * result + (getExchangeExecutionId() != null ? getExchangeExecutionId().hashCode() : 0);
        return result;
    }
}
