/*
 * Holds one payment instruction: sender and addressee, bank details, purpose, dates and status,
 * plus a credit leg and a debit leg, each spread over flat underscore-named fields. Lombok
 * generates the accessors and a toString that includes the superclass output.
 */
package ru.zennonia.classes.statics.data.payment;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * A payment instruction with its credit and debit legs (table PAYMENT_INSTRUCTION, Map_PaymentInstruction).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class PaymentInstruction extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long senderId;
    private Long addresseeId;
    private String payeeBic;
    private String adresseeBic;
    private String payeeBankName;
    private String addresseeBankName;
    /**
     * The payment date is an Instant, while the settlement and clearing dates are plain calendar
     * dates.
     */
    private Instant paymentDate;
    private String paymentPurpose;
    private LocalDate settlementDate;
    /**
     * Lombok keeps the underscore in accessor names, so this field is read with
     * getCreditLeg_amount and written with setCreditLeg_amount.
     */
    private BigDecimal creditLeg_amount;
    private BigDecimal debitLeg_amount;
    private Long creditLeg_accountId;
    private String credit_csAccount;
    private String creditLeg_account;
    private Long debitLeg_accountId;
    private String debit_csAccount;
    private String debitLeg_account;
    private String creditLeg_direction;
    private String debitLeg_direction;
    private String creditLeg_currencyCode;
    private String debitLeg_currencyCode;
    private Long creditLeg_securityId;
    private Long debitLeg_securityId;
    private String transactionStatus;
    private String documentNumber;
    private LocalDate clearingDate;
    private Long sessionId;
}
