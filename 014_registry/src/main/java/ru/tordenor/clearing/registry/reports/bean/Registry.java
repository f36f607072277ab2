/*
 * Flat bean for one registry row that carries, next to the registry's own codes, amounts and
 * dates, the company, account, trading clearing registry, security, session and payment details
 * held with it. Every field is a nullable reference filled through a setter, so anything not set
 * stays null. Many fields are write-only: readers see just the subset with getters, such as
 * balance, diffBalance, status, security symbol, contract, settlement date, group, session type
 * and the two dictionary names.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.math.BigDecimal;
import java.time.LocalDate;

import ru.tordenor.clearing.registry.reports.loaders.IDBObject;

/**
 * Регистр (строка REGISTRY; in REGISTRY_HISTORY the registry as it stood at the event). The
 * *_dictionary fields hold the dictionary names of the status and session type codes.
 */
public class Registry extends BusinessObject implements IDBObject {
    /**
     * Only the company id is stored here; the company's codes and names sit in clearingCode,
     * shortName and fullName beside it, and nothing in the class keeps them matching.
     */
    private Long companyId;
    private String tradingCode;
    private String clearingCode;
    private String shortName;
    private String fullName;
    /**
     * Account id next to the accountType and account strings; like the company fields, each is set
     * on its own.
     */
    private Long accountId;
    private String accountType;
    private String account;
    private String registryDesignation;
    private String registryInstrumentType;
    private String registryCapacity;
    private String registryUnit;
    private String registryCode;
    /**
     * Id of the trading clearing registry, while tradingClearingRegistry beside it holds its code
     * as a string; the two have separate setters, so changing one leaves the other as it was.
     */
    private Long tradingClearingRegistryId;
    private String tradingClearingRegistry;
    private String registryStatus;
    private Long securityId;
    private String securitySymbol;
    /**
     * Amounts are BigDecimal, so they keep the scale they were given: equals treats 20 and 20.00
     * as different, while compareTo treats them as equal.
     */
    private BigDecimal balance;
    private BigDecimal openBalance;
    private BigDecimal closeBalance;
    private BigDecimal credit;
    private BigDecimal debit;
    private BigDecimal settledCredit;
    private BigDecimal settledDebit;
    private BigDecimal checkBalance;
    private BigDecimal diffBalance;
    private BigDecimal planBalance;
    private String balanceDimension;
    /**
     * The five date fields are LocalDate, without time or zone; settlementDate is the only one
     * with a getter.
     */
    private LocalDate settlementDate;
    private String settlementCode;
    private LocalDate tradingDate;
    private LocalDate clearingDate;
    private LocalDate refundDate;
    private LocalDate valueDate;
    private BigDecimal price;
    private String contract;
    private Long counterPartyId;
    private String comment;
    private Long parentId;
    private Long groupId;
    private Long sessionId;
    private String sessionType;
    private Long paymentId;
    /**
     * Holds the dictionary name for the code in registryStatus; sessionType_dictionary does the
     * same for sessionType, and neither is updated when its code changes.
     */
    private String registryStatus_dictionary;
    private String sessionType_dictionary;

    /**
     * Setter without getter: companyId, tradingCode, fullName, accountId and several fields below
     * can be written, but nothing in this class reads them back.
     */
    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setTradingCode(String tradingCode) {
        this.tradingCode = tradingCode;
    }

    public String getClearingCode() {
        return clearingCode;
    }

    public void setClearingCode(String clearingCode) {
        this.clearingCode = clearingCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Designation, instrument type, capacity and unit are write-only here, whereas registryCode
     * has a getter.
     */
    public void setRegistryDesignation(String registryDesignation) {
        this.registryDesignation = registryDesignation;
    }

    public void setRegistryInstrumentType(String registryInstrumentType) {
        this.registryInstrumentType = registryInstrumentType;
    }

    public void setRegistryCapacity(String registryCapacity) {
        this.registryCapacity = registryCapacity;
    }

    public void setRegistryUnit(String registryUnit) {
        this.registryUnit = registryUnit;
    }

    public String getRegistryCode() {
        return registryCode;
    }

    public void setRegistryCode(String registryCode) {
        this.registryCode = registryCode;
    }

    /**
     * Setting the id does not touch the code string in tradingClearingRegistry, nor the other way
     * round.
     */
    public void setTradingClearingRegistryId(Long tradingClearingRegistryId) {
        this.tradingClearingRegistryId = tradingClearingRegistryId;
    }

    public void setTradingClearingRegistry(String tradingClearingRegistry) {
        this.tradingClearingRegistry = tradingClearingRegistry;
    }

    public String getRegistryStatus() {
        return registryStatus;
    }

    public void setRegistryStatus(String registryStatus) {
        this.registryStatus = registryStatus;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }

    public String getSecuritySymbol() {
        return securitySymbol;
    }

    public void setSecuritySymbol(String securitySymbol) {
        this.securitySymbol = securitySymbol;
    }

    /**
     * Returns the stored reference as is, so it is null when no balance was set, and callers doing
     * arithmetic must allow for that.
     */
    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * openBalance, closeBalance, credit, debit, the settled amounts, checkBalance and planBalance
     * have setters only; among the amounts, only balance and diffBalance can be read.
     */
    public void setOpenBalance(BigDecimal openBalance) {
        this.openBalance = openBalance;
    }

    public void setCloseBalance(BigDecimal closeBalance) {
        this.closeBalance = closeBalance;
    }

    public void setCredit(BigDecimal credit) {
        this.credit = credit;
    }

    public void setDebit(BigDecimal debit) {
        this.debit = debit;
    }

    public void setSettledCredit(BigDecimal settledCredit) {
        this.settledCredit = settledCredit;
    }

    public void setSettledDebit(BigDecimal settledDebit) {
        this.settledDebit = settledDebit;
    }

    public void setCheckBalance(BigDecimal checkBalance) {
        this.checkBalance = checkBalance;
    }

    public BigDecimal getDiffBalance() {
        return diffBalance;
    }

    public void setDiffBalance(BigDecimal diffBalance) {
        this.diffBalance = diffBalance;
    }

    public void setPlanBalance(BigDecimal planBalance) {
        this.planBalance = planBalance;
    }

    public void setBalanceDimension(String balanceDimension) {
        this.balanceDimension = balanceDimension;
    }

    public LocalDate getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(LocalDate settlementDate) {
        this.settlementDate = settlementDate;
    }

    public void setSettlementCode(String settlementCode) {
        this.settlementCode = settlementCode;
    }

    public void setTradingDate(LocalDate tradingDate) {
        this.tradingDate = tradingDate;
    }

    public void setClearingDate(LocalDate clearingDate) {
        this.clearingDate = clearingDate;
    }

    public void setRefundDate(LocalDate refundDate) {
        this.refundDate = refundDate;
    }

    public void setValueDate(LocalDate valueDate) {
        this.valueDate = valueDate;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * contract is readable, while settlementCode, price and counterPartyId are write-only.
     */
    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setCounterPartyId(Long counterPartyId) {
        this.counterPartyId = counterPartyId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * groupId is readable; parentId, sessionId and paymentId are write-only.
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * Returns the dictionary name, not the code; it is null when no name was set, even if
     * registryStatus holds a code.
     */
    public String getRegistryStatus_dictionary() {
        return registryStatus_dictionary;
    }

    public void setRegistryStatus_dictionary(String registryStatus_dictionary) {
        this.registryStatus_dictionary = registryStatus_dictionary;
    }

    public String getSessionType_dictionary() {
        return sessionType_dictionary;
    }

    public void setSessionType_dictionary(String sessionType_dictionary) {
        this.sessionType_dictionary = sessionType_dictionary;
    }
}
