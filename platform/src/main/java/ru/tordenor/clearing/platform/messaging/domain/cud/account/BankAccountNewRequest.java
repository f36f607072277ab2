/*
 * Serializable payload with the fields of a new bank account of a company, from bank codes and
 * correspondent account to tax identifiers. Lombok generates a getter and setter for each private
 * field.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * New bank account of a company.
 */
@Getter
@Setter
public class BankAccountNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
    private String account;
    private String status;
    private String bankIdentificationCode;
    private String bankName;
    private String correspondentAccount;
    private String correspondentAccountName;
    private String currency;
    private String destination;
    private String taxpayerIdentificationNumber;
    private String taxRegistrationReasonCode;
    /**
     * SWIFT codes of the bank and of an intermediary bank, held as plain strings with no format
     * check here.
     */
    private String swiftCode;
    private String intermediarySwiftCode;
}
