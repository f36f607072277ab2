/*
 * Payload for changing a bank account: the id of the account to change plus the same fields as a
 * new bank account. Lombok provides the getters and setters.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.account;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Change of a bank account.
 */
@Getter
@Setter
public class BankAccountUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long companyId;
    /**
     * Unlike its sibling fields this one is public, so it can be read and written directly as well
     * as through the Lombok accessors.
     */
    public String account;
    private String status;
    private String bankIdentificationCode;
    private String bankName;
    private String correspondentAccount;
    private String correspondentAccountName;
    private String currency;
    private String destination;
    private String taxpayerIdentificationNumber;
    private String taxRegistrationReasonCode;
    private String swiftCode;
    private String intermediarySwiftCode;
}
