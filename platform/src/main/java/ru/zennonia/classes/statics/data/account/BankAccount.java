/*
 * Holds an account's bank payment details: bank codes and name, correspondent account, IBAN, SWIFT
 * codes and tax identifiers. Every value is a plain String, and this class checks none of their
 * formats. Lombok generates every accessor and a toString that includes the base fields.
 */
package ru.zennonia.classes.statics.data.account;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.zennonia.classes.ConstSerializable;
import ru.zennonia.classes.objects.BusinessObject;

/**
 * Bank details of an account (table BANK_ACCOUNT, Map_BankAccount).
 */
@Getter
@Setter
@ToString(callSuper = true)
public class BankAccount extends BusinessObject {

    private static final long serialVersionUID = ConstSerializable.SERIAL_VERSION_UID;

    private Long accountId;
    private String bankIdentificationCode;
    private String bankName;
    private String correspondentAccount;
    private String correspondentAccountName;
    private String currency;
    private String destination;
    private String iban;
    /**
     * Kept as text rather than a boolean, and nothing here limits which values it may take.
     */
    private String internationalTransferSign;
    private String swiftCode;
    private String intermediarySwiftCode;
    private String taxpayerIdentificationNumber;
    private String taxRegistrationReasonCode;
    private String account;
    private Long companyId;
}
