/*
 * Holds one payment instruction as a flat set of nullable properties. Each property has a plain
 * getter and setter that store or return the value as given, with no validation, defaults or
 * derived values. Most leg data comes in credit-leg and debit-leg pairs: amount, account id, two
 * account strings, direction, currency code and security id. DepoPaymentInstructionBuilder copies
 * an instance into one report row. It takes the row number from sessionId or the inherited id, the
 * time from the inherited created value, and the amount from the credit leg only.
 */
package ru.tordenor.clearing.registry.reports.bean;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;

import ru.tordenor.clearing.registry.reports.loaders.IDBObject;

/**
 * getId and getCreated, which DepoPaymentInstructionBuilder calls on this type, are not declared
 * here, so they are inherited through BusinessObject or IDBObject. A new instance leaves every
 * field declared here at null until its setter is called.
 */
public class PaymentInstruction extends BusinessObject implements IDBObject
{
    /**
     * Numeric party identifiers; the report builder takes the sender and addressee names from the
     * separate text fields further down, not from these ids.
     */
    private Long senderId;
    private Long addresseeId;

    /**
     * Bank codes and bank names are kept as raw strings for the payee and addressee sides, with no
     * format or length check on set.
     */
    private String payeeBic;
    private String addresseeBic;

    private String payeeBankName;
    private String addresseeBankName;

    /**
     * An Instant is a zone-free point in time, unlike settlementDate and clearingDate, which are
     * calendar dates with no time of day or zone.
     */
    private Instant paymentDate;
    private String paymentPurpose;

    private LocalDate settlementDate;
    /**
     * Amounts are BigDecimal, so their scale is kept exactly; only creditLeg_amount is copied into
     * the report row, and nothing here compares or reconciles the two legs' amounts.
     */
    private BigDecimal creditLeg_amount;
    private BigDecimal debitLeg_amount;

    /**
     * Each leg carries its account three ways: a numeric id, a cs account string and a leg account
     * string, all set independently, so nothing here keeps them consistent.
     */
    private Long creditLeg_accountId;
    private String credit_csAccount;
    private String creditLeg_account;

    private Long debitLeg_accountId;
    private String debit_csAccount;
    private String debitLeg_account;

    /**
     * Directions, currency codes and the status below are free strings rather than enums, so any
     * value, including null or empty, is accepted.
     */
    private String creditLeg_direction;
    private String debitLeg_direction;

    private String creditLeg_currencyCode;
    private String debitLeg_currencyCode;

    /**
     * Security ids per leg are numeric; the security text that the builder reports is the separate
     * security field.
     */
    private Long creditLeg_securityId;
    private Long debitLeg_securityId;

    private String transactionStatus;
    private String documentNumber;

    /**
     * clearingDate becomes the report row's date unchanged, while the row's time comes from the
     * inherited created value instead.
     */
    private LocalDate clearingDate;
    /**
     * When non-null, sessionId becomes the report row number and the builder falls back to the
     * inherited id only when it is null, so instructions with the same session share one number.
     */
    private Long sessionId;

    /**
     * Ready-made account strings that the builder reports as the sender account (credit leg) and
     * addressee account (debit leg); the id and account fields above are not used for this.
     */
    private String creditLegAccountStr;
    private String debitLegAccountStr;

    /**
     * Company short names and clearing codes for both parties; the builder reports the sender,
     * addressee and clearing-code fields below instead.
     */
    private String senderCompanyShortName;
    private String senderCompanyClearingCode;

    private String addresseeCompanyShortName;
    private String addresseeCompanyClearingCode;

    /**
     * These five strings are copied straight into the report row: sender and addressee names,
     * their clearing codes and the security text.
     */
    private String sender;
    private String senderClearingCode;
    private String addressee;
    private String addresseeClearingCode;
    private String security;

    public Long getSenderId()
    {
        return senderId;
    }

    public void setSenderId(Long senderId)
    {
        this.senderId = senderId;
    }

    public Long getAddresseeId()
    {
        return addresseeId;
    }

    public void setAddresseeId(Long addresseeId)
    {
        this.addresseeId = addresseeId;
    }

    public String getPayeeBic()
    {
        return payeeBic;
    }

    public void setPayeeBic(String payeeBic)
    {
        this.payeeBic = payeeBic;
    }

    public String getAddresseeBic()
    {
        return addresseeBic;
    }

    public void setAddresseeBic(String addresseeBic)
    {
        this.addresseeBic = addresseeBic;
    }

    public String getPayeeBankName()
    {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName)
    {
        this.payeeBankName = payeeBankName;
    }

    public String getAddresseeBankName()
    {
        return addresseeBankName;
    }

    public void setAddresseeBankName(String addresseeBankName)
    {
        this.addresseeBankName = addresseeBankName;
    }

    public Instant getPaymentDate()
    {
        return paymentDate;
    }

    public void setPaymentDate(Instant paymentDate)
    {
        this.paymentDate = paymentDate;
    }

    public String getPaymentPurpose()
    {
        return paymentPurpose;
    }

    public void setPaymentPurpose(String paymentPurpose)
    {
        this.paymentPurpose = paymentPurpose;
    }

    public LocalDate getSettlementDate()
    {
        return settlementDate;
    }

    public void setSettlementDate(LocalDate settlementDate)
    {
        this.settlementDate = settlementDate;
    }

    /**
     * Returns the stored reference; BigDecimal is immutable, so a caller cannot change this amount
     * through it.
     */
    public BigDecimal getCreditLeg_amount()
    {
        return creditLeg_amount;
    }

    public void setCreditLeg_amount(BigDecimal creditLeg_amount)
    {
        this.creditLeg_amount = creditLeg_amount;
    }

    public BigDecimal getDebitLeg_amount()
    {
        return debitLeg_amount;
    }

    public void setDebitLeg_amount(BigDecimal debitLeg_amount)
    {
        this.debitLeg_amount = debitLeg_amount;
    }

    public Long getCreditLeg_accountId()
    {
        return creditLeg_accountId;
    }

    public void setCreditLeg_accountId(Long creditLeg_accountId)
    {
        this.creditLeg_accountId = creditLeg_accountId;
    }

    public String getCredit_csAccount()
    {
        return credit_csAccount;
    }

    public void setCredit_csAccount(String credit_csAccount)
    {
        this.credit_csAccount = credit_csAccount;
    }

    public String getCreditLeg_account()
    {
        return creditLeg_account;
    }

    public void setCreditLeg_account(String creditLeg_account)
    {
        this.creditLeg_account = creditLeg_account;
    }

    public Long getDebitLeg_accountId()
    {
        return debitLeg_accountId;
    }

    public void setDebitLeg_accountId(Long debitLeg_accountId)
    {
        this.debitLeg_accountId = debitLeg_accountId;
    }

    public String getDebit_csAccount()
    {
        return debit_csAccount;
    }

    public void setDebit_csAccount(String debit_csAccount)
    {
        this.debit_csAccount = debit_csAccount;
    }

    public String getDebitLeg_account()
    {
        return debitLeg_account;
    }

    public void setDebitLeg_account(String debitLeg_account)
    {
        this.debitLeg_account = debitLeg_account;
    }

    public String getCreditLeg_direction()
    {
        return creditLeg_direction;
    }

    public void setCreditLeg_direction(String creditLeg_direction)
    {
        this.creditLeg_direction = creditLeg_direction;
    }

    public String getDebitLeg_direction()
    {
        return debitLeg_direction;
    }

    public void setDebitLeg_direction(String debitLeg_direction)
    {
        this.debitLeg_direction = debitLeg_direction;
    }

    public String getCreditLeg_currencyCode()
    {
        return creditLeg_currencyCode;
    }

    public void setCreditLeg_currencyCode(String creditLeg_currencyCode)
    {
        this.creditLeg_currencyCode = creditLeg_currencyCode;
    }

    public String getDebitLeg_currencyCode()
    {
        return debitLeg_currencyCode;
    }

    public void setDebitLeg_currencyCode(String debitLeg_currencyCode)
    {
        this.debitLeg_currencyCode = debitLeg_currencyCode;
    }

    public Long getCreditLeg_securityId()
    {
        return creditLeg_securityId;
    }

    public void setCreditLeg_securityId(Long creditLeg_securityId)
    {
        this.creditLeg_securityId = creditLeg_securityId;
    }

    public Long getDebitLeg_securityId()
    {
        return debitLeg_securityId;
    }

    public void setDebitLeg_securityId(Long debitLeg_securityId)
    {
        this.debitLeg_securityId = debitLeg_securityId;
    }

    public String getTransactionStatus()
    {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus)
    {
        this.transactionStatus = transactionStatus;
    }

    public String getDocumentNumber()
    {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber)
    {
        this.documentNumber = documentNumber;
    }

    public LocalDate getClearingDate()
    {
        return clearingDate;
    }

    public void setClearingDate(LocalDate clearingDate)
    {
        this.clearingDate = clearingDate;
    }

    public Long getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(Long sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getCreditLegAccountStr()
    {
        return creditLegAccountStr;
    }

    public void setCreditLegAccountStr(String creditLegAccountStr)
    {
        this.creditLegAccountStr = creditLegAccountStr;
    }

    public String getDebitLegAccountStr()
    {
        return debitLegAccountStr;
    }

    public void setDebitLegAccountStr(String debitLegAccountStr)
    {
        this.debitLegAccountStr = debitLegAccountStr;
    }

    public String getSenderCompanyShortName()
    {
        return senderCompanyShortName;
    }

    public void setSenderCompanyShortName(String senderCompanyShortName)
    {
        this.senderCompanyShortName = senderCompanyShortName;
    }

    public String getSenderCompanyClearingCode()
    {
        return senderCompanyClearingCode;
    }

    public void setSenderCompanyClearingCode(String senderCompanyClearingCode)
    {
        this.senderCompanyClearingCode = senderCompanyClearingCode;
    }

    public String getAddresseeCompanyShortName()
    {
        return addresseeCompanyShortName;
    }

    public void setAddresseeCompanyShortName(String addresseeCompanyShortName)
    {
        this.addresseeCompanyShortName = addresseeCompanyShortName;
    }

    public String getAddresseeCompanyClearingCode()
    {
        return addresseeCompanyClearingCode;
    }

    public void setAddresseeCompanyClearingCode(String addresseeCompanyClearingCode)
    {
        this.addresseeCompanyClearingCode = addresseeCompanyClearingCode;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getAddressee()
    {
        return addressee;
    }

    public void setAddressee(String addressee)
    {
        this.addressee = addressee;
    }

    public String getSenderClearingCode()
    {
        return senderClearingCode;
    }

    public void setSenderClearingCode(String senderClearingCode)
    {
        this.senderClearingCode = senderClearingCode;
    }

    public String getAddresseeClearingCode()
    {
        return addresseeClearingCode;
    }

    public void setAddresseeClearingCode(String addresseeClearingCode)
    {
        this.addresseeClearingCode = addresseeClearingCode;
    }

    public String getSecurity()
    {
        return security;
    }

    public void setSecurity(String security)
    {
        this.security = security;
    }
}
