/*
 * Describes a payment by the ids of the sender, the addressee and the credit and debit accounts,
 * with a BigDecimal amount, purpose text and swift code.
 */
package ru.tordenor.clearing.platform.messaging.domain.cud.payment;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Payload of a NEW outbound payment instruction of the clearing.
 */
@Getter
@Setter
public class PIClearingOutbondActionNewRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long senderId;
    private Long addresseeId;
    private String paymentPurpose;
    /**
     * Lombok keeps the underscore in the generated accessor names, for example
     * getCreditLeg_amount.
     */
    private BigDecimal creditLeg_amount;
    private Long creditLeg_accountId;
    private Long debitLeg_accountId;
    private String swiftCode;
}
